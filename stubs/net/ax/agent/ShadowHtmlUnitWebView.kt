// Stand-in for the WebView's renderer: a Robolectric shadow of android.webkit.WebView that loads pages and runs
// scripts in HtmlUnit, a headless browser, and reports each page it lands on through onPageFinished.
package net.ax.agent

import android.webkit.ValueCallback
import android.webkit.WebView
import org.htmlunit.WebClient
import org.htmlunit.html.HtmlPage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowHtmlUnitWebView : ShadowWebView() {
    @RealObject private lateinit var webView: WebView
    private val browser = WebClient()

    @Implementation
    override fun loadUrl(url: String) {
        var landed = url
        try { landed = browser.getPage<org.htmlunit.Page>(url).url.toString() } catch (e: Exception) { e.printStackTrace() }
        webViewClient?.onPageFinished(webView, landed)
    }

    // The value goes back JSON-encoded, as a WebView hands it; a page the script navigated to is reported first.
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        val before = browser.currentWindow.enclosedPage
        var value: Any? = null
        try { value = (before as HtmlPage).executeJavaScript("JSON.stringify(eval(" + json(script) + "))").javaScriptResult }
        catch (e: Exception) { e.printStackTrace() }
        val after = browser.currentWindow.enclosedPage
        if (after !== before) webViewClient?.onPageFinished(webView, after.url.toString())
        callback?.onReceiveValue((value as? CharSequence)?.toString() ?: "null")
    }
}
