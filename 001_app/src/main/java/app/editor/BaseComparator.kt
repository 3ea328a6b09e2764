/*
 * Sorts RecentFileEntry items for a listing: the ".." entry comes first in both directions,
 * directories (names ending in "/") are grouped before or after files by ascending, and pairs of
 * files go to a subclass's innerCompare.
 */
package app.editor

import java.util.Comparator

abstract class BaseComparator(var ascending: Boolean) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        // Items that are not RecentFileEntry make these casts throw ClassCastException.
        val ai = a as RecentFileEntry
        val bi = b as RecentFileEntry
        val aname = ai.name
        val bname = bi.name
        if (".." == aname) {
            return -1
        }

        if (".." == bname) {
            return 1
        }

        val ad = aname.endsWith("/")
        val bd = bname.endsWith("/")

        // For a directory and a file, the directory goes first when ascending, e.g. "docs/" before
        // "a.txt". Descending flips the sign so files lead.
        if (ad && !bd) {
            return if (ascending) {
                -1
            } else {
                1
            }
        } else if (!ad && bd) {
            return if (ascending) {
                1
            } else {
                -1
            }
        }
        return if (ad && bd) {
            if (ascending) {
                aname.compareTo(bname)
            } else {
                bname.compareTo(aname)
            }
        } else {
            innerCompare(ai, bi)
        }
    }

    /**
     * Called only when neither name is ".." and neither ends in "/"; the subclass decides the file
     * order and whether it honours ascending.
     */
    abstract fun innerCompare(a: RecentFileEntry, b: RecentFileEntry): Int
}
