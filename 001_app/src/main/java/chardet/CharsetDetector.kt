package chardet

import org.mozilla.universalchardet.UniversalDetector

/**
 * The charset detector TextLoader uses: juniversalchardet's UniversalDetector. handleData(buf, len)
 * feeds the first len bytes of buf.
 */
class CharsetDetector : UniversalDetector(null) {
    fun handleData(buf: ByteArray, length: Int) = handleData(buf, 0, length)
}
