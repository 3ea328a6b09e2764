/*
 * Loads the font at fontUri through the LicenseManager and shows the returned text as the list
 * preference's summary. update suspends, so it must be called from a coroutine.
 */
package app.backup

import android.net.Uri
import androidx.preference.ListPreference
import jp.sysara.pandora.settings.FontPreferenceFragment

class FontPreferenceUpdater(
    private val preference: ListPreference,
    private val fragment:FontPreferenceFragment,
    private val fontUri: Uri
) {
    suspend fun update() {
        val s = fragment.settingsLazy.value as LicenseManager
        preference.summary = s.loadFont(fontUri)
    }
}
