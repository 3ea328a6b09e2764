package app.filepicker.contract

import androidx.recyclerview.widget.i0_2
import androidx.recyclerview.widget.w0_2
import dataset.DataSetHelper

abstract class DataSetAdapter(val dataSet: ArrayList<Any?>) : w0_2() {
    val dataSetHelper = DataSetHelper(dataSet)
    /**
     * Calling .value right away builds the helper during construction. This adapter is passed as
     * both the source and the target.
     */
    val touchHelper = lazy {
        i0_2(DragSwipeCallback(this, this))
    }.value
    /**
     * These stay no-ops, ignoring every event, until they are assigned.
     */
    var dragCallback: (from: Int, to: Int) -> Unit = NoOpIntCallback
    var swipeCallback: (from: Int, to: Int) -> Unit = NoOpIntCallback
    var clearCallback: () -> Unit = NoOpCallback
}
