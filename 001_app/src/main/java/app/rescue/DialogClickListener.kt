/*
 * Handles a dialog button by mode. Mode 0 opens a confirmation dialog for deleting a snapshot.
 * Mode 1 launches a folder-tree picker whose result goes to CallbackLambda. Any other mode stores
 * a SeekBar's progress in the manager's preferences. Because host, data0 and data1 are untyped and
 * cast inside onClick, a mismatch with mode shows up as ClassCastException only when the button is
 * pressed.
 */
package app.rescue

import android.content.DialogInterface
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog

import app.backup.LicenseManager
import app.filepicker.contract.OpenTreeParams
import app.settings.CallbackLambda

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import jp.sysara.pandora.text.CoroutineUtils

/**
 * Click listener for dialog
 */
class DialogClickListener : DialogInterface.OnClickListener {
    val host: Any?
    val data0: Any?
    val data1: Any?
    val mode: Int

    /**
     * Builds the preferences case: mode 2 falls to the else branch, which saves spacingBar's
     * progress under the key "LINE_SPACE".
     */
    constructor(
        manager: LicenseManager,
        spacingBar: SeekBar
    ) {
        this.host = manager
        this.data0 = "LINE_SPACE"
        this.data1 = spacingBar
        this.mode = 2
    }

    constructor(
        host: Any?,
        data0: Any?,
        data1: Any?,
        mode: Int
    ) {
        this.host = host
        this.data0 = data0
        this.data1 = data1
        this.mode = mode
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val activity = host as RescueCenterActivity
                val path = data0 as String
                val model = data1 as SnapshotModel
                // The dialog is built on the context held in activity.hostActivity, not on host
                // itself.
                val builder = AlertDialog.Builder(activity.hostActivity.value as RescueCenterActivity)
                builder.setTitle(path)
                builder.setMessage(activity.getString(R.string.message_delete_backup, path))
                // Deletion happens only if this second dialog's positive button is pressed; Cancel
                // does nothing.
                builder.setPositiveButton(
                    R.string.btn_delete_file,
                    RescueClickListener(model, activity)
                )
                builder.setNeutralButton(R.string.label_cancel, null)
                builder.show()
            }
            1 -> {
                val activityResult = host as androidx.activity.result.ActivityResultLauncher<app.filepicker.contract.ContractParams>
                val manager = data0 as LicenseManager
                val callback = data1 as Function0<*>

                try {
                    CoroutineUtils.launchForResult(
                        activityResult,
                        OpenTreeParams(),
                        CallbackLambda(5, manager, callback)
                    )
                } catch (e: Exception) {
                    manager.showMessage(
                        "Your device doesn't support this operation. We recommend to enable 'Files' App or update Google Play Services."
                    )
                }
            }
            else -> {
                val manager = host as LicenseManager
                val seekBar = data1 as SeekBar
                val key = data0 as String
                val prefs = manager.getPrefs()
                // apply() writes to disk in the background, but the new value can be read from
                // prefs at once.
                prefs.edit().apply {
                    putInt(key, seekBar.getProgress())
                    apply()
                }
            }
        }
    }
}
