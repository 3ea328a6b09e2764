package app.backup

import jp.sysara.pandora.settings.FontPreferenceFragment
import kotlinx.coroutines.CoroutineScope

class DeleteExternalFontAction(private val fragment: FontPreferenceFragment) : suspend (CoroutineScope) -> Unit {

    /**
     * A missing file only makes deleteFile return false, and that result is ignored.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (fragment.settingsLazy.value as LicenseManager).context.deleteFile("external_font")
    }
}
