/*
 * Builds the font settings screen. The FONT list shows either the saved external font name or its
 * usual summary, and the two size entries get bound summaries. A font picker launcher is created
 * at construction. A settings helper is made lazily and exposed typed through licenseManagerLazy,
 * which casts it on first read.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.filepicker.contract.PickerContract
import app.backup.LicenseManager
import app.datastore.DispatchLambda
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import app.settings.ActionCallback
import util.PreferenceUtils

@Suppress("DEPRECATION")
class FontPreferenceFragment : BasePreferenceFragmentCompat() {
    val fontPickerLauncher =
        CoroutineUtils.registerForResult(this, PickerContract(5))
    val settingsLazy = lazy(DispatchLambda(this, 14))

    /** The same settings helper, typed. */
    val licenseManagerLazy: Lazy<LicenseManager> = lazy { settingsLazy.value as LicenseManager }

    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val activity = requireActivity()
        val settings = PreferenceManager.getDefaultSharedPreferences(activity)
        addPreferencesFromResource(R.xml.pref_font)
        setHasOptionsMenu(true)

        findPreference<ListPreference>("FONT")?.let { lp ->
            if ("external_font" == lp.value) {
                lp.summary = settings.getString("EXTERNAL_FONTNAME", null)
            } else {
                PreferenceUtils.updateSummary(lp, lp.value, "")
            }
            lp.onPreferenceChangeListener = ActionCallback(11, this, lp)
        }
        // The !! requires FONT_SIZE and FONT_SIZE_LINE_NUM in pref_font; a missing one throws
        // here.
        var pref = findPreference<Preference>("FONT_SIZE")!!
        PreferenceUtils.bindSummaryToValue(pref)
        pref = findPreference("FONT_SIZE_LINE_NUM")!!
        PreferenceUtils.bindSummaryToValue(pref)
    }

    companion object {
        const val DEFAULT_FLAGS4 = 0
    }
}
