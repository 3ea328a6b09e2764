/*
 * Runs ImportSettingsTask on the IO dispatcher and turns its result word into feedback. Success
 * shows a dialog that cannot be cancelled, and a bad file or any other failure shows a short
 * message.
 */
package app.backup

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

class ImportSettingsHandler(
    private val viewModel: LicenseManager,
    private val uri : Uri
) {
    suspend fun importSettings() {

        val ret = CoroutineUtils.withContext(Dispatchers.IO) {
            ImportSettingsTask(viewModel, uri).run()
        }
        try {
            // The task returns only "success", "badfile" or "error", so the last branch covers
            // error.
            if (ret == "success") {
                var builder = AlertDialog.Builder(viewModel.context)
                builder.setMessage(R.string.msg_import_success)
                builder.setTitle(R.string.label_import_preferences)
                builder.setCancelable(false)
                // The dialog cannot be cancelled, so the OK button, handled by
                // MiscDialogClickListener with code 11, is the only way to close it.
                builder.setPositiveButton(R.string.label_ok, MiscDialogClickListener(viewModel, 11))
                builder.show()
            } else if (ret == "badfile") {
                viewModel.showMessage(R.string.msg_import_badfile)
            } else {
                viewModel.showMessage(R.string.msg_import_error)
            }
        }catch (e:Exception){
            // errors while showing the result are ignored
        }
    }
}
