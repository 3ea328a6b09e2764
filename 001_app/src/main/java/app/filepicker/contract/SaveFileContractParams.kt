/*
 * Carries the optional starting path, charset and line-break setting for a save request.
 * PickerContract mode 12 always copies path into the file selector Intent, and copies charset and
 * linebreak only when they are non-null.
 */
package app.filepicker.contract

class SaveFileContractParams(
    val path: String?,
    val charset: String?,
    val linebreak: Int?
) : ContractParams() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SaveFileContractParams) return false

        if (path != other.path) return false
        if (charset != other.charset) return false
        if (linebreak != other.linebreak) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field hashes as 0, so params whose three fields are all null hash to 0.
        var result = path?.hashCode() ?: 0
        result = 31 * result + (charset?.hashCode() ?: 0)
        result = 31 * result + (linebreak?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SaveFileContractParams(path=$path, charset=$charset, linebreak=$linebreak)"
    }

}
