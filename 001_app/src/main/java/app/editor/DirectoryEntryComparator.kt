package app.editor

class DirectoryEntryComparator :
    BaseComparator(false) {
    @Override
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry): Int {
        val f1 = object1.size
        val f2 = object2.size
        // Compared the other way round (second, first): largest first.
        return f2.compareTo(f1)
    }
}
