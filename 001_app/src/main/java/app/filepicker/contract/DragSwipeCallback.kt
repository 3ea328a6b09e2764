package app.filepicker.contract

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import jp.sysara.pandora.jota.plus.R

/**
 * Gives drag and swipe movement only to DraggableViewHolder instances whose flags allow it.
 */
class DragSwipeCallback(
    val fromAdapter: DataSetAdapter,
    val toAdapter: DataSetAdapter
) :
    ItemTouchHelper.Callback() {

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Any holder that is not a DraggableViewHolder gets 0, so it can be neither dragged nor swiped.
        var result = 0
        if (viewHolder is DraggableViewHolder) {
            if (viewHolder.draggable) {
                // drag flags up/down
                result = result or 196608
            }
            if (viewHolder.swipable) {
                // swipe flags left/right
                result = result or 3072
            }
        }
        return result
    }

    /**
     * Puts back the elevation stored under the tag, then clears the tag, offsets and alpha. A
     * reused view then shows no leftover drag state.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val itemView = viewHolder.itemView
        val tag = itemView.getTag(R.id.item_touch_helper_previous_elevation)
        if (tag is Float) {
            ViewCompat.setElevation(itemView, tag)
        }
        itemView.setTag(R.id.item_touch_helper_previous_elevation, null)
        itemView.translationX = 0f
        itemView.translationY = 0f
        viewHolder.itemView.alpha = 1f
        fromAdapter.clearCallback()
    }

    /**
     * Moves the dragged row's item to the target position and tells dragCallback.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (from < 0 || to < 0) return false
        Collections.swap(fromAdapter.dataSet, from, to)
        fromAdapter.notifyItemMoved(from, to)
        fromAdapter.dragCallback(from, to)
        return true
    }

    /**
     * Removes the swiped row's item from the list, then tells swipeCallback.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position < 0) return
        val item = toAdapter.dataSet.removeAt(position)
        toAdapter.notifyItemRemoved(position)
        if (item != null) {
            toAdapter.swipeCallback(item, position)
        }
    }
}
