/*
 * Lets callers on another thread drive a WebView synchronously: each action is posted to the
 * WebView's thread, and the caller blocks on a latch until the page-finished callback or the
 * script result arrives, or a timeout passes.
 */
package net.ax.agent

import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The concrete [Page] backed by a WebView handed in by its owner. Waits for the page
 * load to settle before reporting content, and evaluates JS for click/type.
 */
class WebPage(private val web: WebView) : Page {

    @Volatile private var current: String = ""
    /**
     * Each open swaps in a fresh latch, so onPageFinished releases whichever load is currently
     * being awaited.
     */
    private val ready = AtomicReference(CountDownLatch(1))

    init {
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (!url.isNullOrEmpty()) current = url
                ready.get().countDown()
            }
        }
    }

    override fun open(url: String) {
        val latch = CountDownLatch(1)
        ready.set(latch)
        // url() reports this until onPageFinished replaces it with a non-empty finished URL.
        current = url
        web.post { web.loadUrl(url) }
        // Returns after at most 15 seconds, whether or not the load finished.
        latch.await(15, TimeUnit.SECONDS)
    }

    override fun url(): String = current

    override fun text(): String =
        eval("document.body ? document.body.innerText : ''")

    override fun click(selector: String) {
        eval("var el=document.querySelector(" + json(selector) + "); if(el){el.click();} 'ok'")
    }

    override fun type(selector: String, value: String) {
        eval("var el=document.querySelector(" + json(selector) + "); if(el){el.value=" +
            json(value) + ";} 'ok'")
    }

    private fun eval(script: String): String {
        val latch = CountDownLatch(1)
        val out = AtomicReference("")
        web.post {
            web.evaluateJavascript(script) { result ->
                out.set(result ?: ""); latch.countDown()
            }
        }
        // If 5 seconds pass first, out still holds the empty string, and that is what gets
        // unquoted.
        latch.await(5, TimeUnit.SECONDS)
        return unquote(out.get())
    }
}
