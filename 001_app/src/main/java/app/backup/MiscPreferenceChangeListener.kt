/*
 * Reacts to a new choice in a list preference. It passes the value, as a string, to the license
 * object's selectDirectIntent, along with the fragment's file picker launcher and an
 * AppNameSelectLambda. Flag 0 uses the DIRECT_INTENT key pair and index 0, and any other flag uses
 * the keys ending in 2 and index 1.
 */
package app.backup

import androidx.preference.ListPreference
import androidx.preference.Preference

import jp.sysara.pandora.settings.MiscPreferenceFragment

class MiscPreferenceChangeListener(
    private val fragment: MiscPreferenceFragment,
    private val preference: ListPreference,
    private val flags: Int
) : Preference.OnPreferenceChangeListener {

    /**
     * The result of selectDirectIntent is returned unchanged, so that call decides whether the
     * preference keeps the new value.
     */
    override fun onPreferenceChange(p: Preference, newValue: Any): Boolean {
        return when (flags) {
            0 -> {
                newValue.toString().let {
                    fragment.license.selectDirectIntent(
                        "DIRECT_INTENT",
                        "DIRECT_INTENT_INTENT",
                        it,
                        fragment.filePickerLauncher,
                        AppNameSelectLambda(fragment, preference, it, 0)
                    )
                }
            }
            else -> {
                newValue.toString().let {
                    fragment.license.selectDirectIntent(
                        "DIRECT_INTENT2",
                        "DIRECT_INTENT_INTENT2",
                        it,
                        fragment.filePickerLauncher,
                        AppNameSelectLambda(fragment, preference, it, 1)
                    )
                }
            }
        }
    }
}
