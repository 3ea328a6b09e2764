package app.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * View binding of layout backup_filelist_row (written by hand; BackupListAdapter looks the views
 * up): a divider, the file name, its last-update line and its path. The last argument is the
 * generator's unused flag slot.
 */
class RowBinding(
    val root: LinearLayout,
    val divider: View,
    val filename: TextView,
    val last: TextView,
    val path: TextView,
    @Suppress("UNUSED_PARAMETER") flags: Int
)
