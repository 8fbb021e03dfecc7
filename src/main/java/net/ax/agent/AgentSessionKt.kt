@file:JvmName("AgentSessionKt")

package net.ax.agent

fun allowed(raw: String, suffixes: List<String>): Boolean {
    val host = hostOf(raw)
    return host.isNotEmpty() && suffixes.any {
        val s = it.trim().lowercase()
        s.isNotEmpty() && (host == s || host.endsWith(".$s"))
    }
}

// Lowercase host of an http(s) URL without user info and port; empty for other schemes.
fun hostOf(raw: String): String {
    val value = raw.trim()
    val lower = value.lowercase()
    val start = when {
        lower.startsWith("https://") -> 8
        lower.startsWith("http://") -> 7
        else -> return ""
    }
    val end = value.indexOfAny(charArrayOf('/', '?', '#', '\\'), start).let { if (it < 0) value.length else it }
    val auth = value.substring(start, end)
    val at = auth.lastIndexOf('@')
    val hostPort = if (at < 0) auth else auth.substring(at + 1)
    val colon = hostPort.lastIndexOf(':')
    return (if (colon < 0) hostPort else hostPort.substring(0, colon)).lowercase()
}

internal fun fail(id: String, reason: String) = AgentResult(id, false, failReason = reason)
