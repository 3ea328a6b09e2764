/*
 * Sets up the view settings page from pref_view: binds the orientation and counter-location
 * summaries to their values, forces the orientation and word-wrap entries visible, and hooks the
 * wrap-width, tab-width and line-spacing buttons to one ViewPreferenceClickListener class.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.Preference
import jp.sysara.pandora.jota.plus.R
import app.backup.LicenseManager
import app.backup.ViewPreferenceClickListener
import util.PreferenceUtils

class ViewPreferenceFragment : BasePreferenceFragmentCompat() {

    val licenseManagerLazy = lazy {
        LicenseManager(requireContext())
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, s: String?) {
        addPreferencesFromResource(R.xml.pref_view)
        setHasOptionsMenu(true)

        // Both keys must exist in pref_view; a missing one makes the !! throw
        // NullPointerException.
        PreferenceUtils.bindSummaryToValue(findPreference<Preference>("KEY_ORIENTATION")!!)

        PreferenceUtils.bindSummaryToValue(findPreference<Preference>("COUNTER_LOCATION")!!)

        findPreference<Preference>("KEY_ORIENTATION")?.let {
            it.isVisible =  true 
        }
        findPreference<Preference>("WORD_WRAP")?.let {
            it.isVisible =  true 
        }
        findPreference<Preference>("btn_wrapwidth_p")?.let {
            // Each button passes its own distinct code to the shared listener class.
            it.onPreferenceClickListener = ViewPreferenceClickListener(this,0)
        }
        findPreference<Preference>("btn_wrapwidth_l")?.let {
            it.onPreferenceClickListener = ViewPreferenceClickListener(this,1)
        }
        findPreference<Preference>("btn_tabwidth")?.let {
            it.onPreferenceClickListener = ViewPreferenceClickListener(this,2)
        }
        findPreference<Preference>("btn_line_space")?.let {
            it.onPreferenceClickListener = ViewPreferenceClickListener(this,3)
        }
    }

    companion object {
        const val defaultCode = 0
    }

}
