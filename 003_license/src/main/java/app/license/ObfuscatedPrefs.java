/*
 * Wraps a SharedPreferences store so that keys and values pass through a PathMapper before they
 * are written and after they are read. Writes share one editor, created on the first put and
 * reused by later puts. Callers chain putString or putLong and then call commit once. Reads return
 * the caller's default when nothing is stored, and getLong also falls back to it when the stored
 * text does not parse as a long.
 */
package app.license;

import android.content.SharedPreferences;

public class ObfuscatedPrefs {
    private final SharedPreferences sp;
    private final PathMapper obfuscator;
    private SharedPreferences.Editor edit;

    public ObfuscatedPrefs(final SharedPreferences prefs, final PathMapper uty) {
        sp = prefs;
        obfuscator = uty;
        edit = null;
    }

    public ObfuscatedPrefs putLong(final String string, final Long value) {
        return putString(string, value.toString());
    }

    public void commit() {
        if (edit != null) {
            edit.commit();
            // Clearing the editor makes the next put open a fresh one, so a commit with no pending
            // puts does nothing.
            edit = null;
        }
    }

    public String getDecryptedString(final String key, final String defaults) {
        final String filename = obfuscator.resolvePackageName(key);
        final String packagename = sp.getString(filename, null);
        if (packagename != null) {
            final String filepath = obfuscator.resolveFilePath(packagename);
            return filepath;
        }
        return defaults;
    }

    public Long getLong(final String key, final Long defaults) {
        final String decoded = getDecryptedString(key, null);
        if (decoded != null) {
            try {
                return Long.parseLong(decoded);
            } catch (final NumberFormatException nfe) {
            }
        }
        return defaults;
    }

    public ObfuscatedPrefs putString(final String key, final String value) {
        if (edit == null) {
            edit = sp.edit();
        }
        final String lhs = obfuscator.resolvePackageName(key);
        final String rhs = obfuscator.resolvePackageName(value);
        edit.putString(lhs, rhs);
        return this;
    }
}
