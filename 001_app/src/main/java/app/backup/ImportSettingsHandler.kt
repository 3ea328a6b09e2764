package app.backup

import android.net.Uri
import d.k_2
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

class ImportSettingsHandler(
    private val viewModel: LicenseManager,
    private val uri : Uri
) {
    suspend fun importSettings() {

        val ret = CoroutineUtils.runOn(Dispatchers.IO) {
            ImportSettingsTask(viewModel, uri).run()
        }
        try {
            if (ret == "success") {
                var builder = k_2(viewModel.context)
                builder.b(R.string.msg_import_success)
                builder.f(R.string.label_import_preferences)
                builder.a.n = false
                builder.e(R.string.label_ok, MiscDialogClickListener(viewModel, 11))
                builder.g()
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
