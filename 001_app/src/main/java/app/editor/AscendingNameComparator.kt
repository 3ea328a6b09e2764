/*
 * innerCompare orders recent-file entries by name ignoring case, so "abc" precedes "Abd".
 */
package app.editor


/**
 * Comparator to sort file names
 */

class AscendingNameComparator(ascending: Boolean) : BaseComparator(ascending) {
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry) =
        object1.name.compareTo(object2.name, ignoreCase = true)
}
