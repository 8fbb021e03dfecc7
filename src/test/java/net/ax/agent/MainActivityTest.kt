package net.ax.agent

import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun startWithoutCommandsShowsLayoutAndRunsNothing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("", activity.findViewById<TextView>(R.id.status).text.toString())
        assertTrue(activity.findViewById<WebView>(R.id.page).settings.javaScriptEnabled)
        assertTrue(!activity.filesDir.resolve("results.ndjson").exists())
    }
}
