package net.ax.agent

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import java.io.File

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val status = findViewById<TextView>(R.id.status)
        val web = findViewById<WebView>(R.id.page)
        web.settings.javaScriptEnabled = true
        status.text = ""
        val commands = File(filesDir, "commands.ndjson")
        if (!commands.exists()) return
        val suffixes = readLines(File(filesDir, "suffixes.txt"))
        val vault = readVault(File(filesDir, "vault.txt"))
        val page: Page = WebPage(web)
        val session = AgentSession(page, suffixes, vault)
        Thread(Runnable {
            val results = File(filesDir, "results.ndjson")
            results.writeText("")
            for (line in commands.readLines()) {
                val candidate = line.trim()
                if (candidate.isEmpty()) continue
                val resultLine = runLine(session, candidate)
                results.appendText(resultLine + "\n")
                runOnUiThread { status.text = resultLine }
            }
        }).start()
    }
}
