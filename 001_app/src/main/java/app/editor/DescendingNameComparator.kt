/*
 * innerCompare swaps its operands, ranking entry names in reverse case-insensitive order.
 */
package app.editor


class DescendingNameComparator(ascending: Boolean) : BaseComparator(ascending) {
    override fun innerCompare(object1: RecentFileEntry, object2: RecentFileEntry) =
        object2.name.compareTo(object1.name, ignoreCase = true)
}
