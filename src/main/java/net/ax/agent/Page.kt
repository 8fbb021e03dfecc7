package net.ax.agent

/**
 * Browser operations the session drives; every method but url() declares InterruptedException.
 */
interface Page {
    @Throws(InterruptedException::class)
    fun open(url: String)
    fun url(): String
    @Throws(InterruptedException::class)
    fun text(): String
    @Throws(InterruptedException::class)
    fun click(selector: String)
    @Throws(InterruptedException::class)
    fun type(selector: String, value: String)
}
