/*
 * Deletes the custom toolbar label stored under TOOLBAR_LABEL_ plus the function name, then asks
 * the adapter to redraw that row.
 */
package app.editor

import android.content.DialogInterface
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity

class ToolbarLabelRemoveListener(private val position: Int, private val function: String, private val activity: SettingsToolbarActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val prefs = String.format("TOOLBAR_LABEL_%s", function)
        activity.mSp.edit().remove(prefs).apply()
        activity.mAdapter.notifyItemChanged(position)
    }
}
