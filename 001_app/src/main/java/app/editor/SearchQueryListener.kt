/*
 * Filters the file selector's list each time the search text changes. Submitting does nothing
 * more, and every event is reported as handled.
 */
package app.editor

import android.widget.SearchView
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class SearchQueryListener(private val activity: FileSelectorActivity)
    : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String): Boolean = true

    override fun onQueryTextChange(newText: String): Boolean {
        val recyclerAdapter = activity.recyclerAdapter
        recyclerAdapter.filter = newText
        recyclerAdapter.applyFilter()
        return true
    }

}
