/*
 * Builds the side menu as one flat list of RowItems in a RecyclerView; update rebuilds the whole
 * list from the activity's connectors, bookmarks, sortOrder and view options. setup must run first
 * so that menuListener, the activity's actions, is attached to the tappable rows. Swipes go to a
 * FileSelectorActionHandler, and checkbox changes pass through checkHandler. A RowItem's first
 * argument is its type: 1 section header, 6 current storage, 5 storage or sort choice, 2 bookmark,
 * 3 add bookmark, 7 checkbox, 8 the closing row.
 */
package jp.sysara.pandora.jotaplus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.ActionCallback
import app.editor.FileSelectorActionHandler
import app.editor.FileSelectorCallbackHandler
import app.editor.RowAdapter
import app.editor.RowItem
import jp.sysara.pandora.jota.plus.R

/**
 * The file selector's side menu (RowAdapter VIEWTYPE_FILESELECTOR rows): the current storage
 * (tap: the connectors dialog) and the logged-in storages, the bookmarks (tap: open, swipe:
 * remove) with "bookmark this folder", the three sort orders and the three view options. Taps go
 * to [menuListener] (the activity's FileSelectorActions) as action code + item id.
 */
class FileSelectorMenuView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** Takes the menu's actions (the file selector's FileSelectorActions). */
    var menuListener: ActionCallback? = null
    /** The bookmarked folders the menu lists. */
    val mBookmarks = ArrayList<String>()
    /**
     * The same list the adapter shows; update fills it in place.
     */
    private val rows = ArrayList<RowItem>()
    private val adapter = RowAdapter(this, rows)

    /** The view option checkboxes report code 7 with their id (0 backup, 1 hidden, 2 text only). */
    private val checkHandler = object : FileSelectorCallbackHandler {
        override fun handle(code: Int, id: Int, checked: Boolean) {
            // The matching checkbox row keeps the new state, then the same code, id and flag go on
            // to the listener.
            rows.firstOrNull { it.type == 7 && it.itemId == id }?.checked = checked
            menuListener?.handleAction(code, id, checked)
        }
    }

    init {
        orientation = VERTICAL
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Attached so that swipes on the list reach the adapter's touch helper.
        adapter.touchHelper.attachToRecyclerView(list)
        // Swipes go to handler kind 1, which is given this view.
        adapter.swipeCallback = FileSelectorActionHandler(this, 1)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setup(activity: FileSelectorActivity) {
        // The listener is set before update, so the first rows already carry it.
        menuListener = activity.actions
        update(activity)
    }

    /** Builds the rows again from the activity's storages, bookmarks and options. */
    fun update(activity: FileSelectorActivity) {
        // Read once; if setup has not run, it is null and no row carries a listener.
        val actions = menuListener
        rows.clear()
        val prefix = activity.fileManager.getRootPrefix(activity.currentPath)
        // Shows the storage whose prefix matches the current folder's root prefix, or the local
        // one when none does.
        val current = activity.connectors.firstOrNull { it.prefix == prefix } ?: activity.connectors[0]
        rows.add(RowItem(1, activity.getString(R.string.fs_storage), 0, -1))
        rows.add(RowItem(6, current.displayName, current.iconResId, 0, listener = actions, action = 6))
        // Storage rows use their index in connectors as id; local storage is index 0 and is always
        // logged in.
        activity.connectors.forEachIndexed { i, c ->
            if (c.loggedIn) rows.add(RowItem(5, c.displayName, c.iconResId, i, listener = actions, action = 5))
        }
        rows.add(RowItem(1, activity.getString(R.string.fs_bookmarks), 0, -1))
        // mBookmarks is copied again from the activity on each update, and each bookmark row's id
        // is its position in it.
        mBookmarks.clear()
        mBookmarks.addAll(activity.bookmarks)
        mBookmarks.forEachIndexed { i, path ->
            rows.add(RowItem(2, path, R.drawable.ic_baseline_folder_24, i, listener = actions, action = 2))
        }
        rows.add(RowItem(3, activity.getString(R.string.fs_bookmark_add), 0, 0, listener = actions, action = 3))
        rows.add(RowItem(1, activity.getString(R.string.fs_sort), 0, -1))
        // Sort ids run from 1 to 3, so they do not clash with the storage row's id 0 under the
        // same action 6. Only the current kind gets a mark: sortOrder 3 puts " ▼" on date, and 4
        // puts " ▲" on size.
        intArrayOf(R.string.fs_sort_name, R.string.fs_sort_date, R.string.fs_sort_size).forEachIndexed { i, res ->
            val mark = if (activity.sortOrder / 2 != i) "" else if (activity.sortOrder % 2 == 0) " ▲" else " ▼"
            rows.add(RowItem(5, activity.getString(res) + mark, 0, i + 1, listener = actions, action = 6))
        }
        rows.add(RowItem(1, activity.getString(R.string.fs_view), 0, -1))
        // Checkbox ids 0 to 2 stand for the three view options and report through checkHandler.
        rows.add(RowItem(7, activity.getString(R.string.fs_show_backup), 0, 0, activity.showBackup, checkHandler))
        rows.add(RowItem(7, activity.getString(R.string.fs_show_hidden), 0, 1, activity.showHidden, checkHandler))
        rows.add(RowItem(7, activity.getString(R.string.fs_text_only), 0, 2, activity.textOnly, checkHandler))
        rows.add(RowItem(8, "", 0, -1))
        // The whole list changes at once, so every row is bound again.
        adapter.notifyDataSetChanged()
    }
}
