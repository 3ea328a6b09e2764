package app.backup

import jp.sysara.pandora.settings.FontPreferenceFragment

class DeleteExternalFontAction(private val fragment: FontPreferenceFragment) {

    /**
     * A missing file only makes deleteFile return false, and that result is ignored.
     */
    suspend fun g6.d0_2.invoke() {
        fragment.licenseManagerLazy.value.context.deleteFile("external_font")
    }
}
