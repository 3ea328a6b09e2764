/*
 * Builds the About settings screen from pref_about and, in one pass, sets each entry's visibility,
 * summary and click handler. The purchase, key-activation and reward-video entries are shown only
 * when the "multi_pane" argument is set and the lazily created LicenseManager reports no
 * activation. AboutPreferenceClickListener receives this fragment, while AboutClickListener
 * receives the hosting activity; each gets an integer that tells the entries apart. Every lookup
 * tolerates a missing key, so an entry absent from the XML is simply skipped.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.Preference
import app.backup.AboutClickListener
import app.backup.AboutPreferenceClickListener
import app.backup.LicenseManager
import app.datastore.DispatchLambda
import jp.sysara.pandora.jota.plus.R

@Suppress("DEPRECATION")
class AboutPreferenceFragment : BasePreferenceFragmentCompat() {

    /**
     * Created on first access by the DispatchLambda built with this fragment and 11. The getter
     * below casts the value, so anything other than a LicenseManager throws ClassCastException
     * there.
     */
    val settingsLicense = lazy(DispatchLambda(this, 11))

    /**
     * Each read returns the Lazy's cached value, so every check in onCreatePreferences sees the
     * same instance.
     */
    val license: LicenseManager
        get() = settingsLicense.value as LicenseManager

    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireActivity()
        // Defaults to false when there are no arguments or no such key, which hides the three
        // purchase-related entries whatever the license state.
        val multiPane = arguments?.getBoolean("multi_pane") ?: false

        var pref: Preference?
        addPreferencesFromResource(R.xml.pref_about)
        setHasOptionsMenu(true)

        pref = findPreference("btn_purchase_pro")
        // Visible only when both hold. For example, multi-pane and not activated gives visible; an
        // activated license or a single-pane host hides it. Unlike the next two entries, this one
        // gets no click listener here.
        pref?.isVisible = multiPane && !license.isActivated()

        pref = findPreference("btn_activate_prokey")
        if (pref != null) {
            pref.isVisible = multiPane && !license.isActivated()
            pref.onPreferenceClickListener = AboutPreferenceClickListener(this, 0)
        }

        pref = findPreference("btn_reward_video")
        if (pref != null) {
            pref.isVisible = multiPane && !license.isActivated()
            pref.onPreferenceClickListener = AboutPreferenceClickListener(this, 2)
        }

        pref = findPreference("btn_pr_aquamozc")
        if (pref != null) {
            // This check can only hide the entry. When it passes, the entry keeps the visibility
            // set in the XML.
            if (license.isAquaMozcPromoEnabled() == false) {
                pref.isVisible = false
            }
            pref.onPreferenceClickListener = AboutPreferenceClickListener(this, 3)
        }

        pref = findPreference("category_menu_preferences")
        pref?.title = license.context.getString(R.string.label_version_info, "2024.03")

        pref = findPreference("btn_about")
        if (pref != null) {
            // Reward status is checked first, so an active reward wins over activation. When
            // neither holds, the XML summary stays.
            if (license.isRewardActive()) {
                pref.summary = getString(R.string.summary_reward_video)
            } else if (license.isActivated()) {
                pref.summary = getString(R.string.summary_activated)
            }
            pref.onPreferenceClickListener = AboutClickListener(context, 1)
        }

        // Hidden unconditionally but still given a listener. The two product entries and the
        // push-agreement entry below follow the same pattern.
        pref = findPreference("btn_oem_privacy_policy")
        if (pref != null) {
            pref.isVisible = false
            pref.onPreferenceClickListener = AboutClickListener(context, 2)
        }

        // Forced visible, overriding the XML. The privacy-policy, EULA and consent entries below
        // are treated the same way.
        pref = findPreference("btn_changelog")
        if (pref != null) {
            pref.isVisible = true
            pref.onPreferenceClickListener = AboutPreferenceClickListener(this, 4)
        }

        pref = findPreference("btn_privacy_policy")
        if (pref != null) {
            pref.isVisible = true
            pref.onPreferenceClickListener = AboutClickListener(context, 3)
        }

        pref = findPreference("btn_eula")
        if (pref != null) {
            pref.isVisible = true
            pref.onPreferenceClickListener = AboutPreferenceClickListener(this, 5)
        }

        pref = findPreference("btn_softbank_product_info")
        if (pref != null) {
            pref.isVisible = false
            pref.onPreferenceClickListener = AboutClickListener(context, 4)
        }

        pref = findPreference("btn_softbank_support")
        if (pref != null) {
            pref.isVisible = false
            pref.onPreferenceClickListener = AboutClickListener(context, 5)
        }

        pref = findPreference("btn_oem_push_agreement")
        if (pref != null) {
            pref.isVisible = false
            pref.onPreferenceClickListener = AboutClickListener(context, 0)
        }

        pref = findPreference("btn_consent_gdpr")
        if (pref != null) {
            pref.isVisible = true
            pref.onPreferenceClickListener = AboutPreferenceClickListener(this, 1)
        }
    }

    companion object {
        const val DEFAULT_FLAGS2 = 0
    }
}
