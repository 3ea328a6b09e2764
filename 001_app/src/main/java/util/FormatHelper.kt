package util

/** String helpers the file selector uses. */
object FormatHelper {
    /** The parts, joined in order, as in join("/", "a.txt") = "/a.txt". */
    fun join(vararg parts: String): String = parts.joinToString("")
}
