/*
 * Deletes the named file through DeleteFileTask on the IO dispatcher. It then shows either a done
 * or an error message and refreshes the file list.
 */
package app.editor

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

class FileDeleteAction(val activity: FileSelectorActivity, val fileName: String) {
	suspend fun execute() {
		val success = CoroutineUtils.withContext(Dispatchers.IO, DeleteFileTask(activity, fileName, null)) as Boolean
		if (success) {
			FileSelectorActivity.showMessage(activity, null, R.string.done_delete_file, true, 9)
		} else {
			FileSelectorActivity.showMessage(activity, null, R.string.error_delete_file, false, 13)
		}
		// The list is refreshed after both outcomes, so it shows whatever the deletion left.
		activity.refreshList()
	}
}
