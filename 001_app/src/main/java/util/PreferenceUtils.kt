/*
 * Stateless helpers: a path trimmer, and summary binding that shows each preference's stored value
 * and refreshes it through one shared change listener.
 */
package util

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager

/**
 * Helpers of the settings screens (summaries) and of the folder-tree storage (paths).
 */
object PreferenceUtils {

    /** "/a/b/" and "a/b" name the same place below the granted folder. */
    fun normalizePath(path: String): String = path.trim().trimStart('/')

    /**
     * Shared by every bound preference. Returning true lets the new value be saved.
     */
    private val summaryUpdater = Preference.OnPreferenceChangeListener { preference, value ->
        updateSummary(preference, value, "")
        true
    }

    /** Shows the stored value as the summary, and keeps it current when the value changes. */
    fun bindSummaryToValue(preference: Preference) {
        preference.onPreferenceChangeListener = summaryUpdater
        // Read as a raw value, so Boolean, Int and String entries all end up shown as text.
        val value = PreferenceManager.getDefaultSharedPreferences(preference.context).all[preference.key]
        updateSummary(preference, value, "")
    }

    /** The summary of a list is the label of [value]; of any other preference, the value itself. */
    fun updateSummary(preference: Preference, value: Any?, default: String) {
        val text = value?.toString() ?: default
        preference.summary = if (preference is ListPreference) {
            val index = preference.findIndexOfValue(text)
            // A value that is null or not among the list's entry values shows default, which is
            // empty for the bound summaries.
            if (index >= 0) preference.entries[index] else default
        } else {
            text
        }
    }
}
