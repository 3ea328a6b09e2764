package jp.sysara.pandora.settings

import android.content.Context
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import androidx.preference.TwoStatePreference
import androidx.slidingpanelayout.widget.SlidingPaneLayout

// The settings screens call the AndroidX preference API by its R8 names; these are those names.

/** isVisible */
fun Preference.o(visible: Boolean) { isVisible = visible }

/** isEnabled */
fun Preference.j(enabled: Boolean) { isEnabled = enabled }

/** title */
fun Preference.n(title: CharSequence?) { this.title = title }

/** summary */
fun Preference.m(summary: CharSequence?) { this.summary = summary }

/** summary from a string resource */
fun Preference.l(summaryResId: Int) { setSummary(summaryResId) }

/** click listener */
var Preference.m: Preference.OnPreferenceClickListener?
    get() = onPreferenceClickListener
    set(value) { onPreferenceClickListener = value }

/** change listener */
var Preference.l: Preference.OnPreferenceChangeListener?
    get() = onPreferenceChangeListener
    set(value) { onPreferenceChangeListener = value }

/** context */
val Preference.c: Context
    get() = context

/** title, as a field */
val Preference.o: CharSequence?
    get() = title

/** isChecked */
fun TwoStatePreference.s(checked: Boolean) { isChecked = checked }

/** entries */
fun ListPreference.u(entries: Array<out CharSequence>) { setEntries(entries) }

/** entries, as a field */
var ListPreference.b0: Array<out CharSequence?>?
    get() = entries
    set(value) { setEntries(value) }

/** entry values, as a field */
var ListPreference.c0: Array<out CharSequence?>?
    get() = entryValues
    set(value) { setEntryValues(value) }

/** value, as a field */
val ListPreference.d0: String?
    get() = value

/** preferenceManager, as a field */
val PreferenceFragmentCompat.i: PreferenceManager
    get() = preferenceManager

/** preferenceScreen, as a field */
val PreferenceManager.g: PreferenceScreen
    get() = preferenceScreen

/** addPreference */
fun PreferenceGroup.s(preference: Preference): Boolean = addPreference(preference)

/** isSlideable */
val SlidingPaneLayout.l: Boolean
    get() = isSlideable
