/*
 * Performs one licence or ad action for the about preference fragment when a preference is
 * clicked, picked by the action code given at construction. Every branch works through
 * fragment.license. Code 1 builds and loads an ad consent form, and code 2 leaves settings for the
 * rewarded video screen. The remaining codes refresh, restore, enable or confirm through the same
 * object.
 */
package app.backup

import android.content.Intent
import androidx.preference.Preference
import com.google.ads.consent.ConsentForm
import java.net.URL
import app.editor.AdManager
import app.editor.ConsentFormCallback
import app.editor.SwitchLambda
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.AboutPreferenceFragment

class AboutPreferenceClickListener(
    private val fragment:AboutPreferenceFragment,
    private val action:Int
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference:Preference): Boolean {
        when (action) {
            0 -> {
                fragment.license.refresh()
            }
            1 -> {
                fragment.license.also {
                    val c = it.context
                    val consent = SwitchLambda.IGNORE_RESULT

                    val privacyUrl = URL(c.getString(R.string.url_privacy_policy))
                    val builder = ConsentForm.Builder(c, privacyUrl)
                    builder.withListener(ConsentFormCallback(c, consent))
                    // Each choice shown in the form has to be switched on through the builder
                    // before build() is called.
                    builder.withPersonalizedAdsOption()
                    builder.withNonPersonalizedAdsOption()
                    builder.withAdFreeOption()
                    val form = builder.build()
                    // The built form is stored in AdManager.consentForm before loading, so it
                    // stays reachable after this click returns.
                    AdManager.consentForm = form
                    form.load()
                }
            }
            2 -> {
                fragment.license.also {
                    val c = it.activity
                    c.startActivity(Intent("jp.sysara.pandora.jotaplus.REWARDED_VIDEO"))
                    // The settings activity is finished right after the intent is sent, so going
                    // back from the video does not return to it.
                    it.activity.finish()
                }
            }
            3 -> {
                fragment.license.restore()
            }
            4 -> {
                fragment.license.setEnabled(true)
            }
            else -> {
                // Any code other than 0 to 4 confirms with false and UnitCallback, an empty
                // lambda, so nothing follows the confirmation here.
                fragment.license.confirm(false, UnitCallback)
            }
        }
        return true
    }
}
