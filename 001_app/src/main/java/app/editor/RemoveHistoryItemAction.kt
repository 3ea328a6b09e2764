/*
 * Removes a history entry's key from the adapter's preferences, refreshes the app shortcut, and
 * dismisses the dialog once the items list is empty.
 */
package app.editor

import androidx.appcompat.app.AlertDialog

class RemoveHistoryItemAction(
    private val adapter: RecentFiles,
    private val items: ArrayList<UrlItem>,
    private val dialog: AlertDialog
) : (UrlItem, Int) -> Unit {
    override fun invoke(item: UrlItem, position: Int) {
        val url = item.key
        adapter.prefs.edit().remove(url).apply()
        adapter.createAppShortcut()
        if (items.size == 0) {
            dialog.dismiss()
        }
    }
}
