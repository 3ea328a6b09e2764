/*
 * A two-argument callback whose mode picks the job and fixes the types that target, first and
 * second are cast to. Mode 0 handles a tapped entry in FileSelectorActivity, and mode 1 forwards a
 * bookmark row from FileSelectorMenuView. Mode 2 reacts to a modification time reported for a file
 * open in an EditorFragment. Any other mode opens a label editor dialog in
 * SettingsToolbarActivity. Every branch returns Unit, and a mode paired with the wrong argument
 * types fails with ClassCastException at the first cast.
 */
package app.editor

import android.app.Activity
import android.text.InputFilter
import android.widget.AdapterView
import android.widget.EditText
import app.storage.StorageManager2
import config.AppFlags
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.jotaplus.FileSelectorMenuView
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity

class FileSelectorActionHandler(private val target: Any,
                                 private val mode: Int) : (Any?, Any?) -> Any?
{
    override fun invoke(first: Any?, second: Any?): Any? {
        when (mode) {
            0 -> {
                val filename = first as String
                // When true, the entry gets a delete confirmation. When false, it is navigated
                // into or selected.
                val fromContext = second as Boolean
                if (fromContext) {
                    val activity = target as FileSelectorActivity
                    // ".." and names ending in "/" are directory entries, so delete is offered
                    // only for plain files. The confirm button passes the filename on to
                    // DialogConfirmListener with code 2.
                    if (filename != ".." && !filename.endsWith("/")) {
                        val msg = activity.getString(R.string.message_delete_file, filename)

                        val alert = AlertDialog.Builder(activity)
                        alert.setTitle(R.string.title_delete_file)
                        alert.setMessage(msg)
                        alert.setPositiveButton(R.string.btn_delete_file, DialogConfirmListener(2, activity, filename))
                        alert.setNegativeButton(R.string.label_cancel, null)
                        alert.show()
                    }
                } else {
                    val activity = target as FileSelectorActivity
                    if (filename == "..") {
                        // If the path has only one "/", the slash is kept so the parent is the
                        // root. For example, "/sdcard" becomes "/", while "/sdcard/docs" becomes
                        // "/sdcard".
                        val path = if (activity.currentPath.lastIndexOf("/") == activity.currentPath.indexOf("/")) {
                            activity.currentPath.substring(0, activity.currentPath.lastIndexOf("/") + 1)
                        } else {
                            activity.currentPath.substring(0, activity.currentPath.lastIndexOf("/"))
                        }
                        activity.currentPath = path
                        activity.refreshList()
                    } else if (filename.endsWith("/")) {
                        // A volume path is joined to the filename directly, and any other path
                        // gets a "/" between them.
                        if (activity.isVolumePath) {
                            activity.currentPath = activity.currentPath + filename
                        } else {
                            activity.currentPath = activity.currentPath + "/" + filename
                        }
                        // This drops the trailing "/" that came with the directory name. For
                        // example, "/sdcard" plus "docs/" gives "/sdcard/docs/" and then
                        // "/sdcard/docs".
                        val path = activity.currentPath.substring(0, activity.currentPath.length - 1)
                        activity.currentPath = path
                        activity.refreshList()
                    } else {
                        // In DIR mode, tapping a file does nothing.
                        when (activity.mode) {
                            "DIR" ->
                            {

                            }
                            "OPEN" -> {
                                // The activity's own starting intent is reused as the result, so
                                // any extras it already carries go back to the caller along with
                                // FILEPATH and CHARSET.
                                val intent = activity.intent
                                val path = if (activity.isVolumePath) {
                                    // With scoped storage on and an empty volume name, the path
                                    // is built from the root instead.
                                    if (AppFlags.useScopedStorage) {
                                        val paths = activity.fileManager.getVolumeName(activity.currentPath)
                                        if (paths.isNotEmpty()) {
                                            activity.fileManager.getVolumeName(activity.currentPath) + ":/" + filename
                                        } else {
                                            "/" + filename
                                        }
                                    } else {
                                        activity.fileManager.getVolumeName(activity.currentPath) + ":/" + filename
                                    }
                                } else {
                                    activity.currentPath + "/" + filename
                                }
                                intent.putExtra("FILEPATH", path)
                                // Position 0 and INVALID_POSITION both send an empty CHARSET. Any
                                // other position sends the selected item's string.
                                if (activity.binding.spinnerCharset.selectedItemPosition != 0) {
                                    if (activity.binding.spinnerCharset.selectedItemPosition != AdapterView.INVALID_POSITION) {
                                        val encoding = activity.binding.spinnerCharset.selectedItem as String
                                        intent.putExtra("CHARSET", encoding)
                                    } else {
                                        intent.putExtra("CHARSET", "")
                                    }
                                } else {
                                    intent.putExtra("CHARSET", "")
                                }
                                activity.setResult(Activity.RESULT_OK, intent)
                                activity.finish()
                            }
                            "SAVE" -> {
                                // SAVE mode only copies the tapped name into the filename field,
                                // so the user can edit it before confirming.
                                activity.binding.editFilename.setText(filename)
                                activity.binding.editFilename.requestFocus()
                            }
                        }
                    }
                }
                return Unit
            }
            1 ->
            {
                val item = first as RowItem
                val position = (second as Number).toInt()
                val activity = target as FileSelectorMenuView
                // mBookmarks is looked up by item.itemId and passed with action code 4. The
                // position argument is not used.
                activity.menuListener?.onMenuAction(4, item.itemId, activity.mBookmarks[item.itemId])
                return Unit
            }
            2 -> {
                val path = first as String
                val lastModified = (second as Number).toLong()
                val fragment = target as EditorFragment
                val editor = fragment.editor
                if (path == editor.filename) {
                    // A change reported within 0 to 60000 ms after the last autosave is adopted as
                    // the editor's own time. For example, 100000 - 70000 = 30000 is inside the
                    // window, so lastModified is updated and no reload prompt follows.
                    val fileDelay = lastModified - editor.lastAutosave
                    if (0L <= fileDelay && fileDelay < 60000L + 1) {
                        editor.lastModified = lastModified
                        editor.lastAutosave = 0
                    }
                    // A reported time of 0 never leads to a prompt.
                    if (lastModified != 0L) {
                        val activity = fragment.activity

                        if (!activity.isFinishing) {
                            // The reload prompt appears only when the reported time differs from
                            // the time the editor holds. Its confirm button passes the path to
                            // DialogConfirmListener with code 4.
                            if (editor.lastModified != lastModified) {
                                val builder = DialogBuilder(activity)
                                builder.setListener(fragment.dialogDismissListener)
                                builder.setTitle(R.string.confirmation_reload)
                                val msg = activity.getString(
                                    R.string.message_reload,
                                    fragment.fileUtil.getDisplayName(path)
                                )
                                builder.setMessage(msg)
                                builder.setPositiveButton(R.string.label_yes, DialogConfirmListener(4, fragment, path))
                                builder.setNegativeButton(R.string.label_no, null)
                                builder.show()
                                // The fragment is notified only after the dialog has been shown.
                                fragment.onDialogShown.invoke()
                            }
                        }
                    }
                }
                return Unit
            }
            else -> {
                val id = first as String
                val color = (second as Number).toInt()
                val activity = target as SettingsToolbarActivity
                val input = EditText(activity)
                // The hint falls back to an empty string when id has no entry in
                // SettingsTitleResolver.functions.
                input.hint = SettingsTitleResolver.functions[id]?.label ?: ""
                // The field starts with the label currently stored for this id.
                input.setText(StorageManager2.getToolbarLabel(activity, id))
                input.setSingleLine()
                input.filters = arrayOf<InputFilter>(InputLimitFilter(1))

                val alert = AlertDialog.Builder(activity)
                alert.setIcon(R.mipmap.icon)
                alert.setTitle(R.string.label_edit_label)
                alert.setView(input)

                // The OK button hands the field, id and color to ToolbarLabelSaveListener, and the
                // neutral button hands color and id to ToolbarLabelRemoveListener.
                alert.setPositiveButton(R.string.label_ok, ToolbarLabelSaveListener(input, id, activity, color))

                alert.setNeutralButton(R.string.label_reset_text_color, ToolbarLabelRemoveListener(color, id, activity))
                alert.setNegativeButton(R.string.label_cancel, null)

                alert.show()
                return Unit
            }
        }
    }
}
