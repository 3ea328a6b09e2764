/*
 * Inflates text_row and keeps typed references to its title, detail and click area, with root
 * exposed through ItemBinding.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import binding.ItemBinding
import jp.sysara.pandora.jota.plus.R

/**
 * View binding of layout text_row (written by hand): a title line and a detail line inside one
 * clickable area.
 */
class TextRowBinding(
    override val root: View,
    val titleText: TextView,
    val detailText: TextView,
    val clickArea: View
) : ItemBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): TextRowBinding {
            val root = inflater.inflate(R.layout.text_row, parent, attachToParent)
            // The views are passed in constructor order; an id absent from the layout makes
            // construction fail on the null.
            return TextRowBinding(root, root.findViewById(R.id.title_text), root.findViewById(R.id.detail_text),
                root.findViewById(R.id.click_area))
        }
    }
}
