package y1

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.rescue.Ordering

/**
 * The R8 outline ObservedFileList calls: c(old, new) diffs two lists of Ordering entries
 * (follows = the same entry, precedes = unchanged contents); a(adapter) hands the changes to the
 * adapter.
 */
object a_2 {
    @JvmStatic
    fun c(oldList: List<Any>, newList: List<Any>): Diff = Diff(DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldPos: Int, newPos: Int) =
            (oldList[oldPos] as Ordering).follows(newList[newPos] as Ordering)

        override fun areContentsTheSame(oldPos: Int, newPos: Int) =
            (oldList[oldPos] as Ordering).precedes(newList[newPos] as Ordering)
    }))

    class Diff(private val result: DiffUtil.DiffResult) {
        fun a(adapter: RecyclerView.Adapter<*>) = result.dispatchUpdatesTo(adapter)
    }
}
