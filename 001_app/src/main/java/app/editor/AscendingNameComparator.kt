package app.editor


/**
 * Comparator to sort file names
 */

class AscendingNameComparator(ascending: Boolean) : BaseComparator(ascending) {
    /**
     * Orders entries by name, first against second.
     */
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry) =
        StringsKt.a(object1.name, object2.name)
}
