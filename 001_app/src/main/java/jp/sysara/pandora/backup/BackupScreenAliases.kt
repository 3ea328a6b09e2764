/*
 * Helpers for the backup screens: detail removal, a time-stamp comparator and a preview show
 * listener.
 */
package jp.sysara.pandora.backup

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView

/** Removes one detail (the lists are ArrayLists: the model and CREATOR build them so). */
fun List<BackupDetailInfo>.removeAt(index: Int): BackupDetailInfo = (this as MutableList<BackupDetailInfo>).removeAt(index)

/** Orders backup copies by their time stamp (older first). */
class BackupDetailComparator : Comparator<BackupDetailInfo> {
    // Ascending by timestamp; listBackups reverses it for newest first.
    override fun compare(a: BackupDetailInfo, b: BackupDetailInfo): Int = a.timestamp.compareTo(b.timestamp)

    companion object {
        // Exposed as a static field, so Java code reads it without Companion.
        @JvmField
        val INSTANCE = BackupDetailComparator()
    }
}

/** The preview dialog: its text can be selected and copied once shown. */
class PreviewShowListener(@Suppress("UNUSED_PARAMETER") owner: Any?) : DialogInterface.OnShowListener {
    /**
     * The message view exists only once the dialog is shown. A non-AlertDialog or a missing view
     * leaves it unchanged.
     */
    override fun onShow(dialog: DialogInterface) {
        (dialog as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.setTextIsSelectable(true)
    }
}
