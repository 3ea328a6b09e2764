/*
 * Deletes the app-private file named external_font through the context of the fragment's lazily
 * created license manager.
 */
package app.backup

import jp.sysara.pandora.settings.FontPreferenceFragment
import kotlinx.coroutines.CoroutineScope

class DeleteExternalFontAction(private val fragment: FontPreferenceFragment) {

    suspend fun CoroutineScope.invoke() {
        fragment.licenseManagerLazy.value.context.deleteFile("external_font")
    }
}
