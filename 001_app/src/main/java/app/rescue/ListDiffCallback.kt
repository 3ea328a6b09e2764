/*
 * Feeds DiffUtil: items count as the same through follows, and contents match through precedes.
 * For SnapshotModel, these compare the wrapped file by equality and by absolute path.
 */
package app.rescue

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares the entries of an old and a new list.
 */
class ListDiffCallback(
    val oldItems: List<Ordering>,
    val newItems: List<Ordering>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldItems[oldPos].precedes(newItems[newPos])
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldItems[oldPos].follows(newItems[newPos])
    }
}
