package app.editor

class ConnectorStruct(
    val prefix: String,
    val packagename: String,
    val displayname: String,
    val urlinstall: String,
    val urlsignup: String,
    val iconResId: Int
) {
    /**
     * These flags are mutable yet part of equals and hashCode, so changing them while the object
     * is a hash key loses it.
     */
    var loggedin: Boolean = false
    var installed: Boolean = false

    // The names the side menu and its dialog use
    var loggedIn: Boolean
        get() = loggedin
        set(value) { loggedin = value }
    val title: String get() = displayname
    val displayName: String get() = displayname
    val protocol: String get() = prefix
    val urlSignup: String get() = urlsignup
    val packageName: String get() = packagename

    /**
     * Compares every field, including the two mutable flags.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectorStruct) return false
        
        if (prefix != other.prefix) return false
        if (packagename != other.packagename) return false
        if (displayname != other.displayname) return false
        if (urlinstall != other.urlinstall) return false
        if (urlsignup != other.urlsignup) return false
        if (iconResId != other.iconResId) return false
        if (loggedin != other.loggedin) return false
        return installed == other.installed
    }

    /**
     * Must cover the same fields as equals to keep equal objects hashing alike.
     */
    override fun hashCode(): Int {
        var result = prefix.hashCode()
        result = 31 * result + packagename.hashCode()
        result = 31 * result + displayname.hashCode()
        result = 31 * result + urlinstall.hashCode()
        result = 31 * result + urlsignup.hashCode()
        result = 31 * result + iconResId
        result = 31 * result + (if (loggedin) 1 else 0)
        result = 31 * result + (if (installed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ConnectorStruct(prefix=$prefix, packagename=$packagename, displayname=$displayname, urlinstall=$urlinstall, urlsignup=$urlsignup, iconResId=$iconResId, loggedin=$loggedin, installed=$installed)"
    }
}
