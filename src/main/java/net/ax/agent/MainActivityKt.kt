@file:JvmName("MainActivityKt")

package net.ax.agent

import java.io.File
import org.json.JSONObject

fun unquote(value: String): String {
    if (value == "null") return ""
    return try { JSONObject("{\"\":" + value + "}").getString("") } catch (e: Exception) { value }
}

fun json(value: String): String = JSONObject.quote(value)

fun readLines(file: File): List<String> {
    if (!file.exists()) return emptyList()
    return file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
}

fun readVault(file: File): Map<String, String> {
    val values = LinkedHashMap<String, String>()
    for (line in readLines(file)) {
        val index = line.indexOf('=')
        if (index > 0) values[line.substring(0, index).trim()] = line.substring(index + 1)
    }
    return values
}

fun runLine(session: AgentSession, line: String): String {
    try {
        val obj = JSONObject(line)
        for (key in obj.keys()) {
            if (key !in setOf("id", "action", "url", "selector", "secret_name")) return "{\"ok\":false,\"fail_reason\":\"invalid\"}"
        }
        val result = session.run(Command(obj.optString("id"), obj.optString("action"), obj.optString("url"), obj.optString("selector"), obj.optString("secret_name")))
        return buildString {
            append("{\"id\":").append(JSONObject.quote(result.id)).append(",\"ok\":").append(result.ok)
            if (result.failReason.isNotEmpty()) append(",\"fail_reason\":").append(JSONObject.quote(result.failReason))
            if (result.url.isNotEmpty()) append(",\"url\":").append(JSONObject.quote(result.url))
            if (result.text.isNotEmpty()) append(",\"text\":").append(JSONObject.quote(result.text))
            append("}")
        }
    } catch (e: Exception) {
        return "{\"ok\":false,\"fail_reason\":\"invalid\"}"
    }
}
