// Stand-in for the device: copies a folder's input files into the app's files folder, starts MainActivity under
// Robolectric, runs its main looper until every command has its result, then copies results.ndjson back and
// prints it. Run by `mvn -q test -Dtest=Device -Dfiles=DIR`; the README's test command leaves it out.
package net.ax.agent

import android.os.Looper
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricHostRunner::class)
class Device {
    @Test fun run() {
        val folder = File(System.getProperty("files") ?: ".")
        runDevice(folder)
        print(File(folder, "results.ndjson").readText())
    }
}

fun runDevice(folder: File): MainActivity {
    val filesDir = RuntimeEnvironment.getApplication().filesDir
    for (name in listOf("commands.ndjson", "suffixes.txt", "vault.txt")) {
        val input = File(folder, name)
        if (input.exists()) input.copyTo(File(filesDir, name), true)
    }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val status = activity.findViewById<TextView>(R.id.status)
    val expected = File(folder, "commands.ndjson").readLines().count { it.isNotBlank() }
    val results = File(filesDir, "results.ndjson")
    for (round in 1..3000) {
        shadowOf(Looper.getMainLooper()).idle()
        val lines = if (results.exists()) results.readLines() else emptyList()
        if (lines.size >= expected && status.text.toString() == (lines.lastOrNull() ?: "")) break
        Thread.sleep(20)
    }
    results.copyTo(File(folder, "results.ndjson"), true)
    return activity
}
