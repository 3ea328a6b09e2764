/*
 * Lists the current folder, builds RecentFileEntry objects and returns them; they also replace
 * activity.files unless the folder changed during the listing.
 */
package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the current folder (FileSelectorSetupTask runs it on the IO dispatcher) into the
 * selector's entries: ".." first unless the folder is a root, then what DirectoryListing returns.
 * A folder that cannot be listed leaves only "..".
 */
class FileSelectorLoadTask(private val activity: FileSelectorActivity) {

    suspend operator fun invoke(scope: CoroutineScope): List<RecentFileEntry> {
        // Taken before the listing so the check at the end can tell whether the folder changed
        // while it ran.
        val path = activity.currentPath
        val entries = DirectoryListing(activity).listEntries()
        val list = ArrayList<RecentFileEntry>()
        if (activity.hasParentFolder()) {
            list.add(RecentFileEntry(activity, ".."))
        }
        entries?.forEach {
            // Null, empty and ".." names are dropped, so ".." appears at most once, and only from
            // the parent check.
            if (it != null && it.isNotEmpty() && it != "..") list.add(RecentFileEntry(activity, it))
        }
        // A listing that ends after the folder was changed again (e.g. to another storage) is dropped
        if (activity.currentPath == path) activity.files = list
        return list
    }
}
