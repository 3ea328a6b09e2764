package app.editor

import android.content.DialogInterface

/**
 * Dismiss listener that runs a callback of its target, chosen by action.
 */
class DismissCallback(
    private val target: Any,
    private val action: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Action 0 expects an EditorFragment target; any other value expects RecentFiles, else the
        // cast throws.
        when (action) {
            0 -> {
                (target as EditorFragment).onHistoryChanged.invoke()
            }
            else -> {
                val fr = target as RecentFiles
                fr.requestFocus.invoke()
            }
        }
    }
}
