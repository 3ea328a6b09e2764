package app.diff

import androidx.recyclerview.widget.DiffUtil
import app.rescue.ListDiffCallback
import app.rescue.Ordering

/**
 * Works out how a list changed, for the lists that animate their rows (the Rescue Center's).
 */
object ListDiff {
    /** Rows are the same file (same path); their contents are the same when the items are equal. */
    @Suppress("UNCHECKED_CAST")
    fun calculateDiff(oldList: List<Any?>, newList: List<Any?>): DiffUtil.DiffResult =
        DiffUtil.calculateDiff(ListDiffCallback(oldList as List<Ordering>, newList as List<Ordering>))
}
