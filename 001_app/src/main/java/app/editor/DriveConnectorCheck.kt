/*
 * Waits ten seconds and then checks the recent-file preferences. If any key starts with
 * "gdrivev2", it shows a notice that the drive connector is closing, at most once every three
 * hours.
 */
package app.editor

import androidx.appcompat.app.AlertDialog
import app.backup.ConfirmDialogClickListener
import app.backup.LicenseManager
import kotlinx.coroutines.delay
import jp.sysara.pandora.jota.plus.R

class DriveConnectorCheck(val owner: EditorFragment) {
	suspend fun execute() {
		with(owner) {
			delay(10000L)
			val keys = recentFiles.prefs.all.keys
			if (keys.none { it.startsWith("gdrivev2") }) {
				return
			}
			val manager = LicenseManager(activity)
			// This is passed to the neutral button's listener and runs EditorActionLambda type 7
			// on the owner.
			val onFinished: () -> Unit = { EditorActionLambda(this, 7)() }
			val currentTimeMillis = System.currentTimeMillis()
			// Show the notice only when the last one is older than the interval
			if (manager.getPrefs().getLong("GDRIVE_CLOSE_MESSAGE", 0L) < currentTimeMillis - 10800000L) {
				// The time is saved before the dialog shows, so dismissing it still starts a new
				// wait of 10800000 ms, which is 3 hours. The default of 0 means the first check
				// always shows the notice.
				manager.getPrefs().edit().putLong("GDRIVE_CLOSE_MESSAGE", currentTimeMillis).apply()
				AlertDialog.Builder(manager.context).apply {
					setTitle(R.string.app_name)
					setMessage(R.string.message_drive_connector_closing)
					setNeutralButton(R.string.button_change_file_settings, ConfirmDialogClickListener(manager, onFinished, 1))
					setNegativeButton(R.string.label_cancel, null)
					show()
				}
			}
		}
	}
}
