/*
 * Handles view taps by action code: action 0 counts taps towards turning on experimental features,
 * and any other code opens the privacy policy URL, ignoring a failure to start it.
 */
package app.backup

import android.content.Intent
import android.net.Uri
import android.view.View
import jp.sysara.pandora.jota.plus.R

class MiscViewClickListener(
    val owner: LicenseManager,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val settings = owner
        when (action) {
            0 -> {
                // Tapping more than 20 times unlocks the experimental features.
                val count = settings.tapCount++
                if (count > 20) {
                    // count holds the value before the increment, so with tapCount starting at 0
                    // the flag is first set on the 22nd tap, then set again with a toast on each
                    // later tap.
                    settings.getPrefs().edit().putBoolean("KEY_EXPERIMENTAL_", true).apply()
                    LicenseManager.showToast(settings, "Enabled experimental features", 0, true)
                }
            }
            else -> {
                val url = settings.activity.getString(R.string.url_privacy_policy)
                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                try {
                    settings.activity.startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
    }
}
