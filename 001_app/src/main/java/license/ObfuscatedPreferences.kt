package license

import android.content.SharedPreferences

/**
 * An obfuscated wrapper around [SharedPreferences].
 *
 * Allows getting and setting long values without having to deal
 * with the [SharedPreferences] API.
 */
class ObfuscatedPreferences(private val preferences: SharedPreferences, private val obfuscator: Obfuscator) {

    /**
     * An Editor that wraps [SharedPreferences.Editor].
     */
    private var editor: SharedPreferences.Editor? = null
    /**
     * Commit the current changes.
     */
    fun commitEdits() {
        // The boolean result of commit() is ignored; with no pending puts the editor is null and
        // nothing happens.
        editor?.commit()
        editor = null
    }

    /**
     * Retrieve a value from the preferences.
     *
     * @param key The key to look up in the preferences.
     * @param defValue The default value to return if the no value exist.
     * @return The value if it could be parsed, defValue otherwise.
     */
    fun getLong(key: String, defValue: Long): Long {
        var v = defValue
        val vstr = getString(key)
        // An empty string covers both a missing key and a value whose header did not check out,
        // and both give defValue.
        if (vstr != "") {
            try {
                v = vstr.toLong()
            } catch (_: NumberFormatException) {
            }
        }
        return v
    }

    /**
     * Retrieve a value from the preferences.
     *
     * @param key The key to look up in the preferences.
     * @return The value if it could be unobfuscated, an empty string otherwise.
     */
    fun getString(key: String): String {
        var cleartext: String? = ""
        val stringObfuscator = obfuscator as StringObfuscator
        val obfuscatedKey = stringObfuscator.obfuscate(key)
        val value = preferences.getString(obfuscatedKey, null)

        if (value != null) {
            cleartext = stringObfuscator.unobfuscate(value)
        }
        return cleartext ?: ""
    }

    /**
     * Add a value to the preferences.
     *
     * @param key The key to insert in the preferences.
     * @param value The value to insert in the preferences.
     */
    fun putLong(key: String, value: Long) {
        val vstr = value.toString()

        // Reusing one editor lets several puts be committed together.
        if (editor == null) {
            editor = preferences.edit()
        }

        val stringObfuscator = obfuscator as StringObfuscator
        val obfuscatedKey = stringObfuscator.obfuscate(key)
        val obfuscatedValue = stringObfuscator.obfuscate(vstr)
        editor!!.putString(obfuscatedKey, obfuscatedValue)
    }
}
