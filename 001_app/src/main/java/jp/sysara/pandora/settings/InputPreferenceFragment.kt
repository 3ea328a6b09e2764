/*
 * Builds the input settings screen and sets up only the RUBY list. It gets a change handler, an
 * ActionCallback given the activity rather than the fragment, and an initial summary from the
 * stored value.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import jp.sysara.pandora.jota.plus.R
import app.settings.ActionCallback
import util.PreferenceUtils

@Suppress("DEPRECATION")
class InputPreferenceFragment : BasePreferenceFragmentCompat() {

    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireActivity()
        addPreferencesFromResource(R.xml.pref_input)
        setHasOptionsMenu(true)
        var lp: ListPreference?
        lp = findPreference("RUBY")
        if (lp != null) {
            lp.onPreferenceChangeListener = ActionCallback(12, context, lp)
            val settings = PreferenceManager.getDefaultSharedPreferences(context)
            // The summary is set once here from storage, with an empty default when nothing is
            // saved. Later updates are left to the change handler.
            PreferenceUtils.updateSummary(lp, settings.getString("RUBY", ""), "")
        }
    }

    companion object {
        const val DEFAULT_FLAGS5 = 0
    }
}
