/*
 * Concatenates its parts in argument order and returns the same builder, so calls can chain.
 */
package strings

/** String helpers the licence check uses. */
object FormatHelper {
    /** Appends each of [parts] to [builder], in order. */
    fun appendAll(builder: StringBuilder, vararg parts: String?): StringBuilder {
        for (part in parts) builder.append(part)
        return builder
    }
}
