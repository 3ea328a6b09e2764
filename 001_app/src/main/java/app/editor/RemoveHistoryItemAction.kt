package app.editor

import androidx.appcompat.app.AlertDialog

class RemoveHistoryItemAction(
    private val adapter: RecentFiles,
    private val items: ArrayList<UrlItem>,
    private val dialog: AlertDialog
) : (Any, Int) -> Unit {
    override fun invoke(item: Any, position: Int) {
        val url = (item as UrlItem).key
        adapter.prefs.edit().remove(url).apply()
        adapter.createAppShortcut.invoke()
        // Dismisses the dialog only when the shared item list has no entries left.
        if (items.size == 0) {
            dialog.dismiss()
        }
    }
}
