package app.filepicker.contract

import androidx.recyclerview.widget.y1_2
import binding.ItemBinding

/**
 * swipable is a var so swiping can be toggled on an existing holder. draggable is fixed.
 */
data class ViewHolder(
    val binding: ItemBinding,
    val draggable: Boolean,
    var swipable: Boolean
) : y1_2(binding.root)
