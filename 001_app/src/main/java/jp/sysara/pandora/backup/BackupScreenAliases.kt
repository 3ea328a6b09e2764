package jp.sysara.pandora.backup

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView

// BackupFileListActivity names the members of BackupInfo/BackupDetailInfo differently; these
// join the two spellings.

val BackupInfo.fileName: String get() = filename
val BackupInfo.path: String get() = originalpath
var BackupInfo.latest: BackupDetailInfo?
    get() = primaryDetail
    set(value) { primaryDetail = value }

/** Removes one detail (the lists are ArrayLists: the model and CREATOR build them so). */
fun List<BackupDetailInfo>.removeAt(index: Int): BackupDetailInfo = (this as MutableList<BackupDetailInfo>).removeAt(index)

fun BackupDetailInfo.formattedDate(): String = formatDate()
val BackupDetailInfo.file: String get() = jbkpath

/** Orders backup copies by their time stamp (older first). */
class BackupDetailComparator : Comparator<BackupDetailInfo> {
    override fun compare(a: BackupDetailInfo, b: BackupDetailInfo): Int = a.timestamp.compareTo(b.timestamp)

    companion object {
        @JvmField
        val INSTANCE = BackupDetailComparator()
    }
}

/** The preview dialog: its text can be selected and copied once shown. */
class PreviewShowListener(@Suppress("UNUSED_PARAMETER") owner: Any?) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        (dialog as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.setTextIsSelectable(true)
    }
}
