/*
 * Runs MainActivity under Robolectric. With no command file it shows its layout, enables
 * JavaScript and writes no results. In the batch test, a local HttpServer serves a page, and
 * runDevice copies the suffix list, vault and commands into the app's files folder. It then starts
 * the activity and pumps the main looper until results.ndjson has one line for each non-blank
 * command.
 */
package net.ax.agent

import android.webkit.WebView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(RobolectricHostRunner::class)
class MainActivityTest {
    @Test fun startWithoutCommandsShowsLayoutAndRunsNothing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("", activity.findViewById<TextView>(R.id.status).text.toString())
        assertTrue(activity.findViewById<WebView>(R.id.page).settings.javaScriptEnabled)
        assertTrue(!activity.filesDir.resolve("results.ndjson").exists())
    }

    @Test fun batchRunsEveryCommandAgainstAServedPage() {
        // Port 0 lets the system pick a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val port = server.address.port
        server.createContext("/") { exchange ->
            val body = ("<html><body><input id=pw><button id=go onclick=\"document.getElementById('out')" +
                ".textContent='typed '+document.getElementById('pw').value.length\">go</button><p id=out></p></body></html>").toByteArray()
            val away = exchange.requestURI.path == "/away"
            if (away) exchange.responseHeaders.add("Location", "http://127.0.0.1:$port/")
            exchange.sendResponseHeaders(if (away) 302 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val folder = Files.createTempDirectory("batch").toFile()
        File(folder, "suffixes.txt").writeText("# pages served here\nlocalhost\n")
        File(folder, "vault.txt").writeText("pw=s3cret\n")
        val home = "http://localhost:$port/"
        // The blank line is skipped, and runDevice counts only non-blank lines as expected
        // results.
        File(folder, "commands.ndjson").writeText("""
            {"id":"1","action":"open","url":"$home"}
            {"id":"2","action":"type_secret","selector":"#pw","secret_name":"pw"}

            {"id":"3","action":"click","selector":"#go"}
            {"id":"4","action":"capture"}
            {"id":"5","action":"open","url":"${home}away"}
            {"id":"6","action":"open","url":"http://127.0.0.1:$port/"}
        """.trimIndent())
        try {
            val status = runDevice(folder).findViewById<TextView>(R.id.status).text.toString()
            val url = json(home)
            // The capture text is the button label followed by "typed 6", and 6 is the length of
            // "s3cret". This shows that type_secret and click reached the page while the secret
            // itself never showed up in the text.
            assertEquals(listOf("{\"id\":\"1\",\"ok\":true,\"url\":$url}", "{\"id\":\"2\",\"ok\":true,\"url\":$url}",
                "{\"id\":\"3\",\"ok\":true,\"url\":$url}", "{\"id\":\"4\",\"ok\":true,\"url\":$url,\"text\":\"go\\n\\ntyped 6\"}",
                "{\"id\":\"5\",\"ok\":false,\"fail_reason\":\"host_not_allowed\"}",
                "{\"id\":\"6\",\"ok\":false,\"fail_reason\":\"host_not_allowed\"}"), File(folder, "results.ndjson").readLines())
            // The status view shows the last result line.
            assertEquals("{\"id\":\"6\",\"ok\":false,\"fail_reason\":\"host_not_allowed\"}", status)
        } finally { server.stop(0) }
    }
}
