/*
 * Inflates phrase_row and keeps typed references to its six views; implementing ItemBinding
 * exposes root to code that only knows that interface.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.editor.MacroTextView
import binding.ItemBinding
import jp.sysara.pandora.jota.plus.R

/**
 * View binding of layout phrase_row (written by hand): a drawer row (RowAdapter) with its click
 * area, an italic header text in a frame, the entry text (macroText) and a checkbox.
 */
class PhraseRowBinding(
    override val root: View,
    val clickArea: View,
    val rowLayout: View,
    val freeText: TextView,
    val freeTextFrame: View,
    val macroText: MacroTextView,
    val checkBox: CheckBox
) : ItemBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): PhraseRowBinding {
            val root = inflater.inflate(R.layout.phrase_row, parent, attachToParent)
            // macroText is found under the id content, and each other field under an id like its
            // own name. The arguments follow constructor order, and a missing id fails here with a
            // null in a non-null parameter.
            return PhraseRowBinding(root, root.findViewById(R.id.click_area), root.findViewById(R.id.row_layout),
                root.findViewById(R.id.free_text), root.findViewById(R.id.free_text_frame),
                root.findViewById(R.id.content), root.findViewById(R.id.check_box))
        }
    }
}
