/*
 * Runs one command at a time against a Page and returns an AgentResult; rule failures become
 * failed results rather than exceptions. Opening a URL and typing a secret both require the page's
 * host to match a suffix allowlist, and captured text that contains a vault value is withheld.
 */
package net.ax.agent

class AgentSession(private val page: Page, private val suffixes: List<String>, private val vault: Map<String, String>) {
    @Throws(InterruptedException::class)
    fun run(cmd: Command): AgentResult = when (cmd.action) {
        "open" -> if (!allowed(cmd.url, suffixes)) fail(cmd.id, "host_not_allowed")
            else { page.open(cmd.url)
                // The loaded URL is checked again, so a redirect outside the allowlist fails the
                // command even though the page stays on the new URL.
                if (!allowed(page.url(), suffixes)) fail(cmd.id, "host_not_allowed")
                else AgentResult(cmd.id, true, url = page.url()) }
        "click" -> if (cmd.selector.isEmpty()) fail(cmd.id, "invalid") else { page.click(cmd.selector); AgentResult(cmd.id, true, url = page.url()) }
        "type_secret" -> if (cmd.selector.isEmpty() || cmd.secretName.isEmpty()) fail(cmd.id, "invalid") else {
            val value = vault[cmd.secretName]
            // A missing vault entry and an empty one both give secret_missing, and typing also
            // requires the current page to pass the allowlist.
            if (value.isNullOrEmpty()) fail(cmd.id, "secret_missing")
            else if (!allowed(page.url(), suffixes)) fail(cmd.id, "host_not_allowed") else { page.type(cmd.selector, value); AgentResult(cmd.id, true, url = page.url()) }
        }
        // Page text is never returned if it contains any stored secret.
        "capture" -> { val text = page.text()
            // Empty values are skipped because every text contains the empty string.
            if (vault.values.any { it.isNotEmpty() && text.contains(it) }) fail(cmd.id, "secret_in_result")
            else AgentResult(cmd.id, true, url = page.url(), text = text) }
        else -> fail(cmd.id, "invalid")
    }
}

/**
 * A suffix matches the whole host or a dot-separated tail: with example.com, a.example.com passes
 * but badexample.com fails; blank suffixes and an empty host never match.
 */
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
