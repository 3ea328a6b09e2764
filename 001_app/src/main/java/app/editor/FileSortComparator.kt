package app.editor

class FileSortComparator : BaseComparator(true) {
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry): Int {
        // Orders items by their size alone.
        return object1.size.compareTo(object2.size)
    }
}
