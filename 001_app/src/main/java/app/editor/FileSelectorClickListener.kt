/*
 * Handles clicks for FileSelectorActivity by mode: mode 0 confirms the current choice, and any
 * other mode cancels and closes the activity. In SAVE mode, confirming checks the typed name
 * against the listed entries and asks before overwriting one. In any other activity mode, the
 * current directory is returned as DIRPATH with RESULT_OK.
 */
package app.editor

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class FileSelectorClickListener(private val activity: FileSelectorActivity,
                                 private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                if ("SAVE" == activity.mode) {
                    // The name is compared exactly as typed, with no trimming or case folding.
                    var filename = activity.binding.editFilename.text.toString()

                    // Check if the file exists, offer to overwrite
                    var overwrite = false

                    activity.fileManager

                    val checkItems = activity.files

                    val separator = FileManager.SEPARATOR_STRING

                    // Directory entries carry a trailing separator, so this also catches a folder
                    // that has the typed name. For example, "notes" matches either "notes" or
                    // "notes" followed by FileManager.SEPARATOR_STRING.
                    val checkFile = filename + separator

                    // With an empty listing nothing can match, so the save goes ahead without
                    // asking.
                    if (checkItems.isNotEmpty()) {
                        for (item in checkItems) {
                            if (filename == item.name
                                || checkFile == item.name) {
                                overwrite = true
                                break
                            }
                        }
                    }

                    if (overwrite) {
                        // Confirm dialog
                        val alert = AlertDialog.Builder(activity)
                        alert.setTitle(R.string.confirmation)
                        // Only OK goes on, through DialogClickListener with code 0. Cancel just
                        // closes the dialog and saves nothing.
                        alert.setPositiveButton(R.string.label_ok, DialogClickListener(activity, 0))
                        alert.setNegativeButton(R.string.label_cancel, null)
                        alert.setCancelable(true)
                        alert.setMessage(activity.getString(R.string.confirm_overwrite))
                        alert.show()
                    } else {
                        activity.confirmSave()
                    }
                } else {
                    val result = Intent()
                    result.putExtra("DIRPATH", activity.currentPath)
                    activity.setResult(Activity.RESULT_OK, result)
                    activity.finish()
                }
            }
            else -> {
                // Cancelling returns no data intent, so the caller receives RESULT_CANCELED with
                // null data.
                activity.setResult(Activity.RESULT_CANCELED, null)
                activity.finish()
            }
        }
    }
}
