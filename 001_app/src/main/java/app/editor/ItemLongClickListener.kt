/*
 * On a long press, passes the entry's name with true to the adapter's listener and consumes the
 * event.
 */
package app.editor

import android.view.View

class ItemLongClickListener(owner: FileListAdapter, val info: RecentFileEntry) : View.OnLongClickListener {
    val owner: FileListAdapter
    override fun onLongClick(view: View): Boolean {
        this.owner.listener.invoke(this.info.name,true)
        return true
    }

    init {
        this.owner = owner
    }
}
