/*
 * Handles the OK buttons of a confirmation chain chosen by mode: mode 0 records the EULA agreement
 * and then runs the callback, mode 1 opens a second confirmation dialog, and mode 2 runs the
 * callback, turns on the USE_SAF setting and reloads the owner.
 */
package app.backup

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R

class ConfirmDialogClickListener(
    val owner: LicenseManager,
    val callback: () -> Unit,
    val mode: Int
) : DialogInterface.OnClickListener {

    /**
     * The secondary constructor always uses mode 2, the final step reached from the OK button of
     * the mode 1 dialog.
     */
    constructor(callback: () -> Unit, owner: LicenseManager) : this(owner, callback, 2)

    override fun onClick(di: DialogInterface, i: Int) {
        val settings = owner
        val block = callback
        when (mode) {
            0 -> {
                settings.getPrefs().edit().putBoolean("EULA_AGREED_COMM", true).apply()
                settings.onEulaAgreed()
                block.invoke()
            }
            1 -> {
                val builder = AlertDialog.Builder(settings.activity)
                builder.setTitle(R.string.app_name)
                builder.setMessage(R.string.message_confirm_change_file_settings)
                builder.setPositiveButton(R.string.label_ok, ConfirmDialogClickListener(block, settings))
                builder.setNeutralButton(R.string.label_cancel, null)
                builder.show()
            }
            else -> {
                block.invoke()
                // commit finishes the write before reload runs, whereas apply would write to disk
                // in the background.
                settings.getPrefs().edit().putBoolean("USE_SAF", true).commit()
                settings.reload()
            }
        }
    }
}
