/*
 * Syncs a FileSelectorActivity's view with its state by writing the current path into the path
 * field and, when a search view exists, reapplying its query as the adapter filter.
 */
package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity
import kotlinx.coroutines.CoroutineScope

class FileSelectorRefreshTask(private val activity: FileSelectorActivity) {

    suspend operator fun invoke(scope: CoroutineScope): Unit {
        activity.binding.txtPath.setText(activity.currentPath)
        val searchView = activity.searchView
        // With no search view, the adapter filter is not touched.
        if (searchView != null) {
            val adapter = activity.recyclerAdapter
            val query = searchView.query.toString()
            adapter.filter = query
            adapter.applyFilter()
        }
    }
}
