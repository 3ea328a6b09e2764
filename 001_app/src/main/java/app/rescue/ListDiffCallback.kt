package app.rescue

import androidx.recyclerview.widget.s_2

/**
 * Compares the entries of an old and a new list.
 */
class ListDiffCallback(
    val oldItems: List<Ordering>,
    val newItems: List<Ordering>,
) : s_2() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * For SnapshotModel, precedes means full equality while follows only compares absolute paths.
     */
    override fun a(oldPos: Int, newPos: Int): Boolean {
        return oldItems[oldPos].precedes(newItems[newPos])
    }

    override fun b(oldPos: Int, newPos: Int): Boolean {
        return oldItems[oldPos].follows(newItems[newPos])
    }
}
