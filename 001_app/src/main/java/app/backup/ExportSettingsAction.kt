/*
 * Writes the named preference sets and files to the given document on the IO dispatcher. It then
 * reports success or failure through the LicenseManager's showMessage.
 */
package app.backup

import android.net.Uri
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

class ExportSettingsAction(
    private val viewModel: LicenseManager,
    private val prefsNames: Array<String>,
    private val fileNames: Array<String>,
    private val uri: Uri
) {
    suspend fun export() {
        // BackupWriter.write runs off the calling thread, and its boolean result alone decides
        // which message is shown.
        val ret = CoroutineUtils.withContext(Dispatchers.IO) {
           BackupWriter(viewModel, prefsNames, fileNames, uri).write()
        }

        try {
            if (ret) {
                viewModel.showMessage(R.string.msg_export_success, true)
            } else {
                viewModel.showMessage(R.string.msg_export_error)
            }
        }catch (e:Exception){
            // errors while showing the result are ignored
        }
    }
}
