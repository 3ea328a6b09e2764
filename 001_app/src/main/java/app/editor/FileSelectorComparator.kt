package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity

internal class FileSelectorComparator(val activity: FileSelectorActivity) : BaseComparator(true) {
    /**
     * Orders items only by last-modified time.
     */
    override fun innerCompare(item1: RecentFileEntry, item2: RecentFileEntry): Int {
        return item1.lastModified.compareTo(item2.lastModified)
    }
}
