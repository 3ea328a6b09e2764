/*
 * Starts a document picker when the dialog's OK button is pressed: mode 0 opens an existing
 * document and passes its URI to UriResultCallback mode 2 for the import, and any other mode
 * creates the export document.
 */
package app.backup

import android.content.DialogInterface

class SafLaunchClickListener(
    val launcher: androidx.activity.result.ActivityResultLauncher<app.filepicker.contract.ContractParams>,
    val owner: LicenseManager,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val settings = owner
        val safLauncher = launcher
        when (mode) {
            0 -> {
                val mimeType = app.filepicker.contract.OpenDocumentParams()
                jp.sysara.pandora.text.CoroutineUtils.launchForResult(safLauncher, mimeType, UriResultCallback(settings, 2))
            }
            else -> {
                // The export document is requested under this fixed name, and the picked URI goes
                // to UriResultCallback mode 1.
                val fileName = app.filepicker.contract.CreateSafContractParams("jotaplus_preferences.export")
                jp.sysara.pandora.text.CoroutineUtils.launchForResult(safLauncher, fileName, UriResultCallback(settings, 1))
            }
        }
    }
}
