package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity

class DirectoryEntryComparator(private val directoryBrowser: FileSelectorActivity) :
    BaseComparator(false) {
    @Override
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry): Int {
        val f1 = object1.size
        val f2 = object2.size
        // The arguments are swapped, so entries sort in the reverse of compareKeys order.
        return directoryBrowser.compareKeys(f2, f1)
    }
}
