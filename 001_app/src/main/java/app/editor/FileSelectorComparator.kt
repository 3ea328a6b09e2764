package app.editor

internal class FileSelectorComparator : BaseComparator(true) {
    /**
     * Orders items only by last-modified time.
     */
    override fun innerCompare(item1: RecentFileEntry, item2: RecentFileEntry): Int {
        return item1.lastModified.compareTo(item2.lastModified)
    }
}
