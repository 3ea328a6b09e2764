/*
 * Holds one storage connector's fixed description (prefix, package, display name, install and
 * signup URLs, icon resource) plus two mutable status flags, with value equality, hashing and a
 * string form written out by hand over all eight properties.
 */
package app.editor

class ConnectorStruct(
    val prefix: String,
    val packageName: String,
    val displayName: String,
    val urlInstall: String,
    val urlSignup: String,
    val iconResId: Int
) {
    /**
     * Both flags take part in equals and hashCode, so two connectors with identical fixed data are
     * unequal when their flags differ, and changing a flag changes the hash.
     */
    var loggedIn: Boolean = false
    var installed: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectorStruct) return false
        
        if (prefix != other.prefix) return false
        if (packageName != other.packageName) return false
        if (displayName != other.displayName) return false
        if (urlInstall != other.urlInstall) return false
        if (urlSignup != other.urlSignup) return false
        if (iconResId != other.iconResId) return false
        if (loggedIn != other.loggedIn) return false
        return installed == other.installed
    }

    /**
     * Folds the fields in the same order as equals with the usual 31 multiplier; each Boolean adds
     * 1 when true and 0 when false.
     */
    override fun hashCode(): Int {
        var result = prefix.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + urlInstall.hashCode()
        result = 31 * result + urlSignup.hashCode()
        result = 31 * result + iconResId
        result = 31 * result + (if (loggedIn) 1 else 0)
        result = 31 * result + (if (installed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ConnectorStruct(prefix=$prefix, packageName=$packageName, displayName=$displayName, urlInstall=$urlInstall, urlSignup=$urlSignup, iconResId=$iconResId, loggedIn=$loggedIn, installed=$installed)"
    }
}
