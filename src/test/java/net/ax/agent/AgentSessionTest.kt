/*
 * Checks AgentSession against an in-memory page: it runs the allow-list check before and after
 * open, requires the needed fields for click and type_secret, looks secrets up in the vault and
 * withholds captured text that holds a vault value. It also checks the host helpers allowed,
 * hostOf and isRemotePage. JUnit builds a new instance for each test, so changes to page in one
 * test do not carry over.
 */
package net.ax.agent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AgentSessionTest {
    private val page = MemoryPage()
    private val session = AgentSession(page, listOf("example.com"), mapOf("pw" to "s3cret"))

    @Test fun openChecksHostBeforeAndAfterLoading() {
        assertEquals(fail("1", "host_not_allowed"), session.run(Command("1", "open", "https://evil.com/")))
        // The rejected open left the page untouched, so the host is checked before anything loads.
        assertEquals("", page.url())
        // This page delegates to the shared MemoryPage, but every open lands on a disallowed host,
        // so it acts like a redirect.
        val redirecting = object : Page by page { override fun open(url: String) { page.current = "https://evil.com/" } }
        val result = AgentSession(redirecting, listOf("example.com"), emptyMap()).run(Command("2", "open", "https://example.com/"))
        assertEquals(fail("2", "host_not_allowed"), result)
    }

    @Test fun clickAndTypeSecretNeedTheirFields() {
        assertEquals(fail("1", "invalid"), session.run(Command("1", "click")))
        assertEquals(fail("2", "invalid"), session.run(Command("2", "type_secret", secretName = "pw")))
        assertEquals(fail("3", "invalid"), session.run(Command("3", "type_secret", selector = "#pw")))
        // Only "pw" is in the vault, so any other name fails as secret_missing.
        assertEquals(fail("4", "secret_missing"), session.run(Command("4", "type_secret", selector = "#pw", secretName = "other")))
        page.current = "https://evil.com/"
        assertEquals(fail("5", "host_not_allowed"), session.run(Command("5", "type_secret", selector = "#pw", secretName = "pw")))
        // On a disallowed host the secret is never typed, so the field stays unset.
        assertEquals(null, page.fields["#pw"])
        page.current = "https://example.com/"
        assertTrue(session.run(Command("6", "type_secret", selector = "#pw", secretName = "pw")).ok)
        assertEquals("s3cret", page.fields["#pw"])
    }

    @Test fun captureWithholdsTextHoldingASecret() {
        page.current = "https://example.com/"
        page.body = "token s3cret here"
        // The body holds the vault value as a substring, so the whole capture is withheld.
        assertEquals(fail("1", "secret_in_result"), session.run(Command("1", "capture")))
        page.body = "hello"
        assertEquals(AgentResult("2", true, url = "https://example.com/", text = "hello"), session.run(Command("2", "capture")))
    }

    @Test fun allowedMatchesSuffixesOnHostsOnly() {
        assertTrue(allowed("https://example.com/", listOf("example.com")))
        // Entries are trimmed and compared without regard to case, and a subdomain matches its
        // suffix.
        assertTrue(allowed("http://a.example.com/x", listOf(" Example.com ")))
        // Ending in "example.com" as text is not enough: the match needs a whole host or a dot
        // boundary.
        assertFalse(allowed("https://evil-example.com/", listOf("example.com")))
        // hostOf drops the user info, port and path and lowercases what is left.
        assertEquals("example.com", hostOf("https://user:pw@Example.com:8443/path"))
        assertEquals("", hostOf("ftp://example.com/"))
        assertFalse(allowed("ftp://example.com/", listOf("example.com")))
    }

    @Test fun isRemotePageTakesOnlyTheOneServiceUrl() {
        assertTrue(isRemotePage(REMOTE_URL))
        assertTrue(isRemotePage(REMOTE_URL.replace(".10/", ".10:443/")))
        for (changed in listOf(REMOTE_URL.replace(".10/", ".10:8443/"), "$REMOTE_URL/x", "$REMOTE_URL?a=1",
                REMOTE_URL.replace("//", "//user@"), REMOTE_URL.replace("https", "http"), null)) {
            // The changed URL is the failure message, so a failing run names the variant that
            // passed.
            assertFalse(changed, isRemotePage(changed))
        }
    }
}
