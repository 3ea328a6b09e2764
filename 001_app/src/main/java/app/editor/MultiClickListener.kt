package app.editor

import android.app.Activity
import android.content.Intent
import android.view.View
import app.rescue.BackupListAdapter
import app.rescue.SnapshotModel
import jp.sysara.pandora.jotaplus.ColorPickerActivity

/**
 * OnClickListener shared by several screens.
 * The kind selects the action and the types of first and second.
 */
class MultiClickListener(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    /**
     * Kind 0 needs Intent and ColorPickerActivity, kind 1 FileListAdapter and RecentFileEntry, any
     * other kind BackupListAdapter and SnapshotModel. A mismatched pair throws ClassCastException
     * only when clicked.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Returns the chosen colors to the caller: first=Intent, second=ColorPickerActivity
                val intent = first as Intent
                val activity = second as ColorPickerActivity
                intent.putExtra("EXTRA_CHARACTER", activity.character)
                intent.putExtra("EXTRA_SELECTION", activity.selection)
                intent.putExtra("EXTRA_UNDERLINE", activity.underline)
                // The result is set before finish() so that it reaches the caller along with the
                // three color extras.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            1 -> {
                // Click on a file row
                val adapter = first as FileListAdapter
                val item = second as RecentFileEntry
                adapter.listener.invoke(item.name, false)
            }
            else -> {
                // Click on a backup row
                val adapter = first as BackupListAdapter
                val sm = second as SnapshotModel
                adapter.listener.invoke(sm)
            }
        }
    }
}
