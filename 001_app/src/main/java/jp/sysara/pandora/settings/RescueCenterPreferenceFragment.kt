/*
 * Builds the rescue-center settings screen, attaching a change handler to its enable switch and
 * click handlers to the two restore entries. The switch handler is a TaskDispatcher built from a
 * code alone. The restore entries use AboutClickListener with the activity and codes 6 and 7,
 * which differ from the 0 to 5 the About screen passes.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.backup.AboutClickListener
import app.dispatch.TaskDispatcher
import jp.sysara.pandora.jota.plus.R

@Suppress("DEPRECATION")
class RescueCenterPreferenceFragment : BasePreferenceFragmentCompat() {

    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireActivity()
        addPreferencesFromResource(R.xml.pref_rescuecenter)
        setHasOptionsMenu(true)
        val sw: SwitchPreferenceCompat? = findPreference("ENABLE_RESCUE_CENTER")
        if (sw != null) {
            sw.onPreferenceChangeListener = TaskDispatcher(6)
        }

        findPreference<Preference>("btn_restore_saved_file")?.let { p ->
            p.onPreferenceClickListener = AboutClickListener(context, 6)
        }

        findPreference<Preference>("btn_restore_editing_text")?.let { p ->
            p.onPreferenceClickListener = AboutClickListener(context, 7)
        }

    }

    companion object {
        const val DEFAULT_FLAGS7 = 0
    }
}
