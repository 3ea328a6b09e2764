package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity

class FileSortComparator(private val activity: FileSelectorActivity) : BaseComparator(true) {
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry): Int {
        // Orders items by their size alone, through FileSelectorActivity.compareModified
        // with this activity.
        return FileSelectorActivity.compareModified(
            activity,
            object1.size,
            object2.size
        )
    }
}
