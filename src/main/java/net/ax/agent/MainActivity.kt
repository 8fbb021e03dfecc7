/*
 * Runs a batch of commands from app-private files on a background thread, driving the on-screen
 * WebView through AgentSession. onCreate loads the allowlist and vault, clears the results file,
 * then passes each non-blank command line through runLine. Each JSON result is appended to
 * results.ndjson and shown in the status view.
 */
package net.ax.agent

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import java.io.File
import org.json.JSONObject

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val status = findViewById<TextView>(R.id.status)
        val web = findViewById<WebView>(R.id.page)
        web.settings.javaScriptEnabled = true
        status.text = ""
        val commands = File(filesDir, "commands.ndjson")
        // Without a commands file nothing runs and the status stays blank.
        if (!commands.exists()) return
        val suffixes = readLines(File(filesDir, "suffixes.txt"))
        val vault = readVault(File(filesDir, "vault.txt"))
        val session = AgentSession(WebPage(web), suffixes, vault)
        Thread {
            val results = File(filesDir, "results.ndjson")
            // Results from any earlier run are discarded before the first command executes.
            results.writeText("")
            for (line in commands.readLines()) {
                val candidate = line.trim()
                if (candidate.isEmpty()) continue
                val resultLine = runLine(session, candidate)
                results.appendText(resultLine + "\n")
                // The loop runs on a worker thread, so the view is updated through the UI thread.
                runOnUiThread { status.text = resultLine }
            }
        }.start()
    }
}

fun unquote(value: String): String {
    if (value == "null") return ""
    return try { JSONObject("{\"\":" + value + "}").getString("") } catch (e: Exception) { value }
}

fun json(value: String): String = JSONObject.quote(value)

fun readLines(file: File): List<String> {
    if (!file.exists()) return emptyList()
    // Lines are trimmed first, so a line counts as a comment only when # is its first non-blank
    // character.
    return file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
}

fun readVault(file: File): Map<String, String> {
    val values = LinkedHashMap<String, String>()
    for (line in readLines(file)) {
        val index = line.indexOf('=')
        // Only the first = splits, so name=a=b stores a=b; lines without a name or without = are
        // dropped, and a later duplicate name replaces the earlier one.
        if (index > 0) values[line.substring(0, index).trim()] = line.substring(index + 1)
    }
    return values
}

fun runLine(session: AgentSession, line: String): String {
    try {
        val obj = JSONObject(line)
        for (key in obj.keys()) {
            // Any key outside the five known ones rejects the whole line, and that result carries
            // no id.
            if (key !in setOf("id", "action", "url", "selector", "secret_name")) return "{\"ok\":false,\"fail_reason\":\"invalid\"}"
        }
        val result = session.run(Command(obj.optString("id"), obj.optString("action"), obj.optString("url"), obj.optString("selector"), obj.optString("secret_name")))
        return buildString {
            append("{\"id\":").append(JSONObject.quote(result.id)).append(",\"ok\":").append(result.ok)
            // Optional fields are written only when non-empty, so capturing an empty page gives no
            // text key.
            if (result.failReason.isNotEmpty()) append(",\"fail_reason\":").append(JSONObject.quote(result.failReason))
            if (result.url.isNotEmpty()) append(",\"url\":").append(JSONObject.quote(result.url))
            if (result.text.isNotEmpty()) append(",\"text\":").append(JSONObject.quote(result.text))
            append("}")
        }
    } catch (e: Exception) {
        // Malformed JSON and any exception thrown while the command runs give the same invalid
        // result without an id.
        return "{\"ok\":false,\"fail_reason\":\"invalid\"}"
    }
}
