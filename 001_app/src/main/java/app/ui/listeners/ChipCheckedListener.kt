package app.ui.listeners

import android.widget.CompoundButton
import app.editor.FileSelectorActions
import app.editor.FileSelectorCallbackHandler
import app.editor.RowItem
import com.google.android.material.chip.Chip

/**
 * Checked-change listener shared by a chip and the file selector rows; [kind] selects the behaviour.
 */
class ChipCheckedListener(
    val target: Any?,
    val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * A file selector row's checkbox reports its change as code 7 with the row id and the checked
     * state.
     */
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        when (kind) {
            // Kind 0 (the Chip's own listener forwarding) is a material internal: kept in
            // ChipCheckedListenerInternals.kt, out of the build.
            0 -> {}
            else -> {
                val data = target as RowItem
                val listener = data.listener
                if (listener != null) {
                    // The file selector's row listener gets code 7 with the row id and the state.
                    (listener as FileSelectorCallbackHandler).handle(7, data.itemId, checked)
                }
            }
        }
    }
}
