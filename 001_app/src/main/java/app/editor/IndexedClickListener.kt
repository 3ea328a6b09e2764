package app.editor

import android.view.View
import app.filepicker.contract.DataSetAdapter

/**
 * OnClickListener that passes a row's payload and position to its adapter's callback.
 * The kind selects the adapter and payload types.
 */
class IndexedClickListener(
    private val target: DataSetAdapter,
    private val payload: Any,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Kind 0 needs a TextRowAdapter with a TitleItem, kind 1 a TextRowAdapter with a UrlItem, any
     * other kind a RowAdapter with a String. The position passed is the one captured at
     * construction.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as TextRowAdapter).onItemClick.invoke(payload as TitleItem, position)
            1 -> (target as TextRowAdapter).onItemClick.invoke(payload as UrlItem, position)
            else -> (target as RowAdapter).onItemClick.invoke(payload as String, position)
        }
    }
}
