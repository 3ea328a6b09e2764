/*
 * Sends any URL starting with "http", which includes https, out of the About page's WebView to an
 * external viewer activity; other URLs load in place.
 */
package app.editor

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.sysara.pandora.jotaplus.AboutActivity

class AboutWebViewClient(val activity: AboutActivity) : WebViewClient() {
	override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
		if (url.startsWith("http")) {
			activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
			return true
		} else {
			return false
		}
	}
}
