package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity

internal class FileSelectorComparator(val activity: FileSelectorActivity) : BaseComparator(true) {
    /**
     * Orders items only by last-modified time, through the activity's date comparison.
     */
    override fun innerCompare(item1: RecentFileEntry, item2: RecentFileEntry): Int {
        return FileSelectorActivity.compareByDate(activity, item1.lastModified, item2.lastModified)
    }
}
