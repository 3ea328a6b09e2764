/*
 * A comparator that sorts files newest first by last-modified time; mode never affects the order.
 */
package app.sort

import java.io.File

/**
 * Orders the Rescue Center's snapshot files newest first (by last-modified time), for the list
 * (mode 5) and for trimming, which keeps the newest files (mode 6). Both callers want the same
 * order; the mode is kept as the callers pass it.
 */
class FileOrder(val mode: Int) : Comparator<File> {
    /**
     * b comes before a, which reverses the order: times 100 and 200 give 1, so a sorts after b.
     */
    override fun compare(a: File, b: File): Int = b.lastModified().compareTo(a.lastModified())
}
