/*
 * Handles one dialog click in a way picked by type: 0 confirms a save, 1 calls a no-argument
 * function, and any other value adds a toolbar function.
 */
package app.editor

import android.content.DialogInterface
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity

class DialogClickListener(val target: Any, val type: Int)
	: DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface?, which: Int) {
		// target must be the type the chosen branch casts it to, or the cast throws
		// ClassCastException.
		when (type) {
			0 -> {
				(target as FileSelectorActivity).confirmSave()
			}
			1 -> {
				(target as () -> Unit).invoke()
			}
			else -> {
				(target as SettingsToolbarActivity).apply {
					mItems.add(mFunctions[which])
					mAdapter.notifyDataSetChanged()
					refreshButtons()
					savePreferences()
				}
			}
		}
	}
}
