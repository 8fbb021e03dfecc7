package net.ax.agent

/**
 * In-memory Page that records the opened URL and typed values; tests set the page text through
 * body.
 */
class MemoryPage : Page {
    var current = ""
    var body = ""
    val fields = LinkedHashMap<String, String>()
    override fun open(url: String) { current = url }
    override fun url() = current
    override fun text() = body
    /**
     * An empty selector throws IllegalArgumentException; otherwise click does nothing.
     */
    override fun click(selector: String) { require(selector.isNotEmpty()) { "click_failed" } }
    override fun type(selector: String, value: String) { require(selector.isNotEmpty()) { "type_failed" }; fields[selector] = value }
}
