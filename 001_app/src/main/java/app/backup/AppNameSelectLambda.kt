/*
 * Forwards an app name, such as the one IntentResultHandler reads from a picked intent, to the
 * fragment's updateDirectIntentSummary together with the held list preference and key.
 */
package app.backup

import androidx.preference.ListPreference
import jp.sysara.pandora.settings.MiscPreferenceFragment

class AppNameSelectLambda(
    val fragment: MiscPreferenceFragment,
    val preference: ListPreference,
    val key: String,
    val mode: Int
) : (String) -> Unit {
    override fun invoke(appName: String) {
        when (mode) {
            0 -> {
                fragment.updateDirectIntentSummary(preference, appName, key)
            }
            else -> {
                fragment.updateDirectIntentSummary(preference, appName, key)
            }
        }
    }
}
