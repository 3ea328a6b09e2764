/*
 * Reports whether the external viewer app is installed and how it is signed, returning an
 * InstallState. When the package is not found it also shows a dialog offering installation, whose
 * confirm button is handled by DialogConfirmListener. A debuggable viewer counts as RELEASE_DEBUG
 * without comparing signatures; otherwise signatures decide between RELEASE_RELEASE and
 * RELEASE_RELEASE_BADSIGNATURE.
 */
package app.editor

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R

class PackageChecker {

    fun getInstallState(context: Context): InstallState {
        return try {
            val pm = context.packageManager
            val appInfo =
                pm.getApplicationInfo("jp.gr.aqua.jota.vtextviewer", 0)
            // a debuggable viewer build skips the signature check
            if ((appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                InstallState.RELEASE_DEBUG
            } else if (pm.checkSignatures(context.packageName,
                    "jp.gr.aqua.jota.vtextviewer") == PackageManager.SIGNATURE_MATCH
            ) {
                InstallState.RELEASE_RELEASE
            } else {
                InstallState.RELEASE_RELEASE_BADSIGNATURE
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // The dialog is shown as a side effect of the check, so context must be able to host a
            // dialog, such as an Activity.
            AlertDialog.Builder(context).let { builder ->
                builder.setTitle(R.string.app_name)
                builder.setMessage(R.string.message_vtext_install)
                builder.setPositiveButton(R.string.button_vtext_install,
                    DialogConfirmListener(context, this))
                builder.setNegativeButton(R.string.label_cancel, null)
                builder.show()
            }
            InstallState.NOT_INSTALL
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
