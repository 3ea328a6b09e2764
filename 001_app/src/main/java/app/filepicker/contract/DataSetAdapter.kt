package app.filepicker.contract

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

abstract class DataSetAdapter(dataSet: ArrayList<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @Suppress("UNCHECKED_CAST")
    val dataSet = dataSet as ArrayList<Any?>
    /**
     * Calling .value right away builds the helper during construction. This adapter is passed as
     * both the source and the target.
     */
    val touchHelper = lazy {
        ItemTouchHelper(DragSwipeCallback(this, this))
    }.value
    /**
     * These stay no-ops, ignoring every event, until they are assigned.
     * onItemClick gets a tapped row's item and position; swipeCallback gets a swiped-away row's
     * item and its old position, after the item has left dataSet; dragCallback gets the old and
     * new positions of a moved row.
     */
    var onItemClick: (Any, Int) -> Any? = { _, _ -> }
    var dragCallback: (from: Int, to: Int) -> Unit = NoOpIntCallback
    var swipeCallback: (Any, Int) -> Any? = { _, _ -> }
    var clearCallback: () -> Unit = NoOpCallback
}
