/*
 * Builds the shortcut settings page: after the static entries from pref_shortcut, it appends a
 * category and one list preference per shortcut key from LicenseManager.shortcutKeys. Every list
 * offers the same choices, the function names from SettingsTitleResolver, each shown by its
 * localized label, and its summary is bound to the stored value.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import jp.sysara.pandora.jota.plus.R
import app.backup.LicenseManager
import app.editor.SettingsTitleResolver
import util.PreferenceUtils

class ShortcutPreferenceFragment : BasePreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, s: String?) {
        val context = requireActivity()

        addPreferencesFromResource(R.xml.pref_shortcut)

        val ps = PreferenceCategory(context)
        ps.title = context.getString(R.string.label_customize_shortcut)
        ps.isIconSpaceReserved = false
        this.preferenceManager.preferenceScreen.addPreference(ps)

        val func = SettingsTitleResolver.listFunctionNames()
        val n = func.size
        val entryValues = arrayOfNulls<CharSequence>(n)
        val entries = arrayOfNulls<CharSequence>(n)
        // entries and entryValues are parallel arrays: index i pairs a function's label with its
        // name, which is the value stored.
        for(i in 0 until n){
            // Throws ClassCastException if a function name is not a String.
            val key = func[i] as String
            entries[i] = context.resources.getString( SettingsTitleResolver.getStringResId(key))
            entryValues[i]= key
        }

        val keys = LicenseManager.shortcutKeys
        for (kt in keys) {
            val listPreference = ListPreference(requireActivity())
            // Each stored key is "SHORTCUT_ASSIGN" followed by the first element of the pair; the
            // second element is the visible title.
            listPreference.key = "SHORTCUT_ASSIGN" + kt.first
            listPreference.title = kt.second as String
            listPreference.entries = entries
            listPreference.entryValues = entryValues
            listPreference.isIconSpaceReserved = false
            this.preferenceManager.preferenceScreen.addPreference(listPreference)

            // The preference is added to the screen first, since findPreference only finds
            // attached preferences and the !! would throw otherwise.
            PreferenceUtils.bindSummaryToValue(findPreference<Preference>(listPreference.key)!!)
        }

        setHasOptionsMenu(true)
    }
}
