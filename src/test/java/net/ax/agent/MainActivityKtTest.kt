/*
 * Checks the top-level helpers: runLine maps one command line to one JSON result line, unquote
 * decodes a JSON-encoded script value, and readLines and readVault parse the text files.
 */
package net.ax.agent

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityKtTest {
    /**
     * Result for a line that cannot be accepted as a whole, so it carries no id.
     */
    private val invalid = "{\"ok\":false,\"fail_reason\":\"invalid\"}"

    @Test fun runLineWritesOneJsonResult() {
        val session = AgentSession(MemoryPage(), listOf("example.com"), emptyMap())
        assertEquals("{\"id\":\"a\",\"ok\":true,\"url\":\"https:\\/\\/example.com\\/\"}",
            runLine(session, "{\"id\":\"a\",\"action\":\"open\",\"url\":\"https://example.com/\"}"))
        // An unknown key makes the whole line invalid, and the id is not echoed.
        assertEquals(invalid, runLine(session, "{\"id\":\"a\",\"action\":\"capture\",\"extra\":1}"))
        assertEquals(invalid, runLine(session, "not json"))
        // An unknown action still echoes the id, since the line itself parsed.
        assertEquals("{\"id\":\"b\",\"ok\":false,\"fail_reason\":\"invalid\"}", runLine(session, "{\"id\":\"b\",\"action\":\"fly\"}"))
    }

    @Test fun unquoteDecodesScriptValues() {
        assertEquals("a\"b\nc", unquote("\"a\\\"b\\nc\""))
        assertEquals("", unquote("null"))
        // An unterminated quote comes back unchanged.
        assertEquals("\"open", unquote("\"open"))
    }

    @Test fun readersSkipBlankAndCommentLines() {
        val file = File.createTempFile("lines", ".txt")
        file.writeText("a\n\n# c\n b \n")
        assertEquals(listOf("a", "b"), readLines(file))
        file.writeText("k=v=w\n#x=y\n=nokey\n")
        // Each line splits at its first '=', so the value keeps any later '='. Lines with an empty
        // key and lines starting with '#' are dropped.
        assertEquals(mapOf("k" to "v=w"), readVault(file))
        file.delete()
    }
}
