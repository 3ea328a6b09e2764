/*
 * Shows the search settings from pref_search as they are, with no code-side setup beyond enabling
 * the options menu.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import jp.sysara.pandora.jota.plus.R

@Suppress("DEPRECATION")
class SearchPreferenceFragment : BasePreferenceFragmentCompat() {


    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        addPreferencesFromResource(R.xml.pref_search)
        setHasOptionsMenu(true)
    }
}
