/*
 * Shows a bundled HTML page full-screen in a WebView built in code.
 */
package jp.sysara.pandora.jotaplus

import android.os.Bundle
import android.webkit.WebView
import app.editor.AboutWebViewClient

/**
 * The about screen: the bundled page in a WebView; its web links open in the browser
 * (AboutWebViewClient).
 */
class AboutActivity : JotaActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        // The client is set before loadUrl, so both the first load and every link tap go through
        // it.
        webView.webViewClient = AboutWebViewClient(this)
        setContentView(webView)
        webView.loadUrl("file:///android_asset/about.html")
    }
}
