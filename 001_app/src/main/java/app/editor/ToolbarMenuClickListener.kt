/*
 * Reacts to one of three toolbar settings buttons, picked by type. Type 0 opens a dialog listing
 * the activity's summaries. Type 1 restores the toolbar list from its backup buffer and saves the
 * current custom labels. Any other type restores the default functions and deletes every stored
 * label. Types 1 and 2 both change the list, notify the adapter, call onToolbarChanged and then
 * write the preferences asynchronously with apply.
 */
package app.editor

import android.view.View
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity

class ToolbarMenuClickListener(private val activity: SettingsToolbarActivity, private val type: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val dlg = AlertDialog.Builder(activity)
                dlg.setTitle(R.string.label_toolbar_select)
                dlg.setItems(activity.mSummarys as Array<CharSequence>, DialogClickListener(activity, 2))
                dlg.show()
            }
            1 -> {
                val dst = activity.mToolbarLabel
                val backup = activity.mToolbarLabelBuff
                // The list is cleared and refilled in place, so the adapter, which is notified
                // next, sees the new contents.
                dst.clear()
                dst.addAll(backup)
                activity.mAdapter.notifyDataSetChanged()
                activity.onToolbarChanged()
                val labels = activity.mLabelMap
                val keys = SettingsTitleResolver.listFunctionNames()
                val editor = activity.mSp.edit()
                for (key in keys) {
                    val label = labels[key] as String?
                    val prefKey = String.format("TOOLBAR_LABEL_%s", key)
                    if (label == null || label.isEmpty()) {
                        editor.remove(prefKey)
                    } else {
                        editor.putString(prefKey, label)
                    }
                }
                editor.apply()
            }
            else -> {
                val dst = activity.mToolbarLabel
                val src = SettingsToolbarActivity.DEFAULT_FUNCTIONS
                dst.clear()
                dst.addAll(src)
                activity.mAdapter.notifyDataSetChanged()
                activity.onToolbarChanged()
                val keys = SettingsTitleResolver.listFunctionNames()
                val editor = activity.mSp.edit()
                for (key in keys) {
                    val prefKey = String.format("TOOLBAR_LABEL_%s", key)
                    editor.remove(prefKey)
                }
                editor.apply()
            }
        }

    }
}
