/*
 * Reads a snapshot's text off the main thread, then shows it in a dialog. The Restore button hands
 * the snapshot to RescueClickListener. The Delete button opens the mode 0 confirmation of
 * DialogClickListener for path.
 */
package app.rescue

import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

/**
 * Shows backup detail dialog with three actions: Restore / Delete / Cancel.
 */
class ShowBackupDetailLambda(
    private val activity: RescueCenterActivity,
    private val title: String,
    private val file: SnapshotModel,
    private val path: String
) {
    suspend fun show() {
        // Read on Dispatchers.IO; an unreadable file shows an empty message body.
        val text = CoroutineUtils.withContext(Dispatchers.IO) {
            ReadSnapshotTextLambda(activity, file).readSnapshotText()
        } as String
        // The dialog is built only after the read finishes, so a slow read delays its appearance.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(text)
        builder.setPositiveButton(R.string.label_backup_detail_restore, RescueClickListener(activity, file))
        // Delete does not remove the file at once; it opens a second dialog that asks for
        // confirmation.
        builder.setNeutralButton(R.string.label_backup_detail_delete, DialogClickListener(activity, path, file, 0))
        builder.setNegativeButton(R.string.label_cancel, null)
        builder.show()
    }
}
