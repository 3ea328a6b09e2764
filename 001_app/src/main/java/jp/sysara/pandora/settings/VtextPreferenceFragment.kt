/*
 * Sets up the vertical-text settings page from pref_vtext, wiring its description, settings,
 * start, purchase and consume buttons to one VtextPreferenceClickListener class, each with its own
 * code.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.Preference
import jp.sysara.pandora.jota.plus.R
import app.backup.LicenseManager
import app.backup.VtextPreferenceClickListener

class VtextPreferenceFragment : BasePreferenceFragmentCompat() {

    val licenseManagerLazy = lazy {
        LicenseManager(requireContext())
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, s: String?) {
        addPreferencesFromResource(R.xml.pref_vtext)
        setHasOptionsMenu(true)

        findPreference<Preference>("btn_description_vtext")?.let {
            it.onPreferenceClickListener = VtextPreferenceClickListener(this,0)
        }
        findPreference<Preference>("btn_settings_vtext")?.let {
            it.onPreferenceClickListener = VtextPreferenceClickListener(this,1)
        }
        findPreference<Preference>("btn_start_vtext")?.let {
            it.onPreferenceClickListener = VtextPreferenceClickListener(this,2)
        }
        findPreference<Preference>("btn_iap_vtext")?.let {
            // The purchase entry is always made visible here, whatever the XML says.
            it.isVisible =  true 
            it.onPreferenceClickListener = VtextPreferenceClickListener(this,3)
        }

        findPreference<Preference>("btn_consume_item")?.let {
            // Hidden, so it cannot be tapped; the listener is still attached in case it is shown.
            it.isVisible = false
            it.onPreferenceClickListener = VtextPreferenceClickListener(this,4)
        }

    }
    companion object {
        const val defaultCode = 0
    }
}
