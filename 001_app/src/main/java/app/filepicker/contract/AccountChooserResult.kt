/*
 * Immutable pair of account type and name, compared by value, so two results with equal strings
 * are equal.
 */
package app.filepicker.contract

class AccountChooserResult(val type:String, val name:String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountChooserResult) return false

        if (type != other.type) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines both fields as 31 times the type hash plus the name hash, the same fields
        // equals checks.
        var result = type.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountChooserContractResults(type=$type, name=$name)"
    }
}
