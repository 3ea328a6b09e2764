/*
 * Presents buffer[start, end) as a CharSequence without copying; get and subSequence shift indices
 * by start, so slices share one buffer.
 */
package jp.sysara.pandora.file

class CharArraySlice(val buffer: CharArray, val start: Int, val end: Int) : CharSequence {

    override val length: Int
        get() = end - start

    override fun get(index: Int): Char {
        val i = index + start
        return buffer[i]
    }

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = CharArraySlice(buffer, startIndex + start, start + endIndex)
}
