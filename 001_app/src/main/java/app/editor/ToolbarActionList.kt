/*
 * Defines the floating-button choices for each mode. FabFunction holds one choice, and
 * ToolbarActionList fills itself in its initializer with the mode's own choices, default first,
 * followed by the shared NONE entry.
 */
package app.editor

import jp.sysara.pandora.jota.plus.R

/**
 * One choice of the FAB setting: the setting value, its label, whether it is the mode's default,
 * and the function keys of both buttons, plain and while undo is available.
 */
class FabFunction(
    val id: String,
    val label: Int,
    val isDefault: Boolean,
    val first: String,
    val second: String,
    val firstUndo: String,
    val secondUndo: String
)

/**
 * The FAB choices of one mode: 0 editor, 1 startup (no document yet), 2 viewer. Exactly one entry
 * of each mode is the default.
 */
class ToolbarActionList(mode: Int) : ArrayList<FabFunction>() {
    init {
        // Any mode other than 0 or 1 gets the viewer choices.
        when (mode) {
            0 -> {
                // In the editor and startup modes, the first button switches to UNDO: while undo
                // is available, and the second keeps its key.
                add(FabFunction("SAVE_HISTORY", R.string.fab_save_history, true, "SAVE:", "HISTORY:", "UNDO:", "HISTORY:"))
                add(FabFunction("COPY_PASTE", R.string.fab_copy_paste, false, "COPY:", "PASTE:", "UNDO:", "PASTE:"))
                add(FabFunction("IME_SHARE", R.string.fab_ime_share, false, "SHOWIME:", "SHARE:", "UNDO:", "SHARE:"))
            }
            1 -> {
                add(FabFunction("OPEN_HISTORY", R.string.fab_open_history, true, "OPEN:", "HISTORY:", "UNDO:", "HISTORY:"))
                add(FabFunction("IME_SHARE", R.string.fab_ime_share, false, "SHOWIME:", "SHARE:", "UNDO:", "SHARE:"))
            }
            else -> {
                // Viewer choices repeat their plain keys in the undo slots, so undo availability
                // changes neither button.
                add(FabFunction("COPY_SHARE", R.string.fab_copy_share, true, "COPY:", "SHARE:", "COPY:", "SHARE:"))
                add(FabFunction("SHARE_DIRECT", R.string.fab_share_direct, false, "SHARE:", "DIRECTINTENT:", "SHARE:", "DIRECTINTENT:"))
            }
        }
        // Keys without an icon hide the button, so this choice shows no FAB.
        add(FabFunction("NONE", R.string.no_assign, false, "NONE:", "NONE:", "NONE:", "NONE:"))
    }
}
