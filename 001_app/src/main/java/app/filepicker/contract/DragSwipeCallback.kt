package app.filepicker.contract

import androidx.core.view.a1_2
import androidx.core.view.o0_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.g0_2
import androidx.recyclerview.widget.y1_2
import jp.sysara.pandora.jota.plus.R

/**
 * Gives drag and swipe movement only to ViewHolder instances whose flags allow it.
 */
class DragSwipeCallback(
    val fromAdapter: DataSetAdapter,
    val toAdapter: DataSetAdapter
) :
    g0_2() {
    init {
        a = -1
    }

    override fun d(
        recyclerView: RecyclerView,
        viewHolder: y1_2
    ): Int {
        // Any holder that is not a ViewHolder gets 0, so it can be neither dragged nor swiped.
        var result = 0
        if (viewHolder is ViewHolder) {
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
    override fun a(recyclerView: RecyclerView, viewHolder: y1_2) {
        val itemView = viewHolder.a
        val tag = itemView.getTag(R.id.item_touch_helper_previous_elevation)
        if (tag is Float) {
            a1_2.a
            o0_2.s(itemView, tag)
        }
        itemView.setTag(R.id.item_touch_helper_previous_elevation, null)
        itemView.translationX = 0f
        itemView.translationY = 0f
        viewHolder.a.alpha = 1f
    }
}
