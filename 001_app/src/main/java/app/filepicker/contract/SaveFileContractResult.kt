/*
 * Holds the line-break setting, path and charset chosen for a save, compared by value across all
 * three fields.
 */
package app.filepicker.contract

class SaveFileContractResult(
    val linebreak: Int,
    val path: String?,
    val charset: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaveFileContractResult) return false

        if (path != other.path) return false
        if (charset != other.charset) return false
        if (linebreak != other.linebreak) return false

        return true
    }

    override fun hashCode(): Int {
        var result = path?.hashCode() ?: 0
        result = 31 * result + (charset?.hashCode() ?: 0)
        // linebreak is a non-null Int, so the safe call always yields its hash, while a null path
        // or charset adds 0.
        result = 31 * result + (linebreak?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SaveFileContractResult(path=$path, charset=$charset, linebreak=$linebreak)"
    }
}
