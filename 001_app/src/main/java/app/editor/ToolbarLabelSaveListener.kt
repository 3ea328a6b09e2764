/*
 * Saves the typed text as the toolbar label for one function under TOOLBAR_LABEL_ plus the
 * function name, then asks the adapter to redraw that row.
 */
package app.editor

import android.content.DialogInterface
import android.widget.EditText
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity

class ToolbarLabelSaveListener(private val edtInput: EditText, private val function: String, private val activity: SettingsToolbarActivity, private val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val prefsKey = this.edtInput.getText().toString()
        val prefs2Key = String.format("TOOLBAR_LABEL_%s", this.function)
        // Empty input removes the key rather than storing an empty string, so a cleared label
        // looks the same in preferences as one that was never set.
        if (prefsKey.length > 0) {
            activity.mSp.edit().putString(prefs2Key, prefsKey).apply()
        } else {
            activity.mSp.edit().remove(prefs2Key).apply()
        }
        activity.mAdapter.notifyItemChanged(position)
    }
}
