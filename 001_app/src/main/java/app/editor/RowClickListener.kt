/*
 * Routes a tap on an adapter row to the row's owner, chosen by kind, by casting data to PhraseItem
 * or RowItem. Every other kind ignores the tap.
 */
package app.editor

import android.view.View

/**
 * OnClickListener of RowAdapter's rows (the click half of LongClickDispatcher); the kind selects
 * the row type. Kind 6: a drawer row (PhraseItem) runs its owner's onItemAction with the row's
 * index. Kind 5: a file-selector menu row (RowItem) sends its action code and
 * item id to its listener (FileSelectorActions).
 */
class RowClickListener(
    private val data: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            6 -> {
                // data must be a PhraseItem or the cast throws. A row whose owner is null ignores
                // the tap.
                val btn = data as PhraseItem
                btn.owner?.onItemAction(btn.extra)
            }
            5 -> {
                // A file selector menu row sends its action with its item id
                val row = data as RowItem
                (row.listener as? ActionCallback)?.handleAction(row.action, row.itemId, null)
            }
            else -> {}
        }
    }
}
