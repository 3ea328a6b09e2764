/*
 * Adds one toolbar entry to the default shared preferences when a dialog button is clicked,
 * choosing the stored function key by the index fixed at construction.
 */
package app.editor

import android.content.Context
import android.content.DialogInterface
import androidx.preference.PreferenceManager

class ToolbarPresetListener(
    private val state: ArrayList<*>,
    private val ctx: Context,
    private val index: Int
) : DialogInterface.OnClickListener {
    @Override
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Index 0 stores RUBY: and every other index stores VERTICALVIEW:; both are keys of
        // SettingsTitleResolver.functions.
        when (this.index) {
            0 -> {
                // The key number is the list's current size, zero-padded to three digits: a size
                // of 7 gives TOOLBAR_007.
                PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(
                        String.format(
                            "TOOLBAR_%03d",
                            Integer.valueOf(state.size)
                        ),
                        "RUBY:"
                    )
                    .apply()
                return
            }
            else -> {
                PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(
                        String.format(
                            "TOOLBAR_%03d",
                            Integer.valueOf(state.size)
                        ),
                        "VERTICALVIEW:"
                    )
                    .apply()
                return
            }
        }
    }
}
