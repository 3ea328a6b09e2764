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
     * Kind 0 forwards the change to the chip's listener p, if one is set. Otherwise the row's
     * selector actions report it as code 7 with the row id and the checked state.
     */
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        when (kind) {
            0 -> {
                val listener = (target as Chip).p
                if (listener != null) {
                    listener.onCheckedChanged(button, checked)
                }
            }
            else -> {
                val data = target as RowItem
                val listener = data.listener
                if (listener != null) {
                    val actions = listener as FileSelectorActions
                    when (actions.kind) {
                        // Actions of kinds 0 to 3 do not report checked changes.
                        0, 1, 2, 3 -> {}
                        else -> {
                            val callback = actions.owner.fileSelectorCallback
                            if (callback != null) {
                                (callback as FileSelectorCallbackHandler).handle(7, data.id, checked)
                            }
                        }
                    }
                }
            }
        }
    }
}
