/*
 * Opens a screen for a click on an about-screen preference, chosen by the action code fixed when
 * the listener is built. Codes 1 and 6 and above start activities inside the app, and codes 3 to 5
 * send a view intent with a web address to whatever app handles it. The code given at construction
 * alone decides what a click does.
 */
package app.backup

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.AboutActivity
import jp.sysara.pandora.rescuecenter.RescueCenterActivity

/**
 * action picks the branch in onPreferenceClick, and any value other than 0 to 6 falls to the else
 * branch.
 */
class AboutClickListener(
    private val activity: FragmentActivity,
    private val action:Int
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (action) {
            0 -> {
            }
            1 -> {
                activity.startActivity(Intent(activity, AboutActivity::class.java))
            }
            2 -> {
            }
            3 -> {
                // The privacy policy address comes from a string resource, while codes 4 and 5 use
                // fixed addresses.
                val privacyUrl = activity.getString(R.string.url_privacy_policy)
                activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(privacyUrl)))
            }
            4 -> {
                activity.startActivity(
                    Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("http://www.publisher.example/r/p/partner/app/eula/")
                ))
            }
            5 -> {
                activity.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://www.publisher.example/r/p/partner/app/support/")
                    )
                )
            }
            6 -> {
                activity.startActivity(
                    Intent(activity, RescueCenterActivity::class.java).apply {
                        // The mode extra is the only difference between code 6 and the else
                        // branch, which passes PARAM_EDITING_TEXT instead.
                        putExtra("mode","PARAM_SAVED_FILE")
                    }
                )
            }
            else -> {
                activity.startActivity(
                    Intent(activity, RescueCenterActivity::class.java).apply {
                        putExtra("mode","PARAM_EDITING_TEXT")
                    }
                )
            }
        }
        // Returning true marks the click as handled, so the preference framework does not run its
        // own default click handling.
        return true
    }
}
