package app.editor

class FileDateComparator :
    BaseComparator(false) {

    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry): Int {
        val date1 = object1.lastModified
        val date2 = object2.lastModified

        // Compared the other way round (second, first): newest first.
        return date2.compareTo(date1)
    }
}
