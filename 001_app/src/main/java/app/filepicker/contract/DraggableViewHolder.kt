package app.filepicker.contract

import androidx.recyclerview.widget.RecyclerView
import binding.ItemBinding

/**
 * swipable is a var so swiping can be toggled on an existing holder. draggable is fixed.
 */
data class DraggableViewHolder(
    val binding: ItemBinding,
    val draggable: Boolean,
    var swipable: Boolean
) : RecyclerView.ViewHolder(binding.root)
