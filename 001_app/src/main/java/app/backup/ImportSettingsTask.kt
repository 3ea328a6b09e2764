/*
 * Reads a signed backup map from a document and writes its contents back into the app's default
 * preferences, named preference files and private files. The map must hold the expected value
 * under "signature". Its "default", "prefs" and "files" entries are each optional and are restored
 * in that order. run does blocking I/O and returns a plain result word for ImportSettingsHandler.
 */
package app.backup

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.preference.PreferenceManager
import app.storage.StorageManager2
import java.io.StreamCorruptedException

class ImportSettingsTask(
    private val viewModel: LicenseManager,
    private val uri : Uri?
) {
    /**
     * A map with the right signature and no other keys still returns success with nothing
     * restored. A map with another signature returns badfile, and anything read that is not a map
     * returns error.
     */
    fun run() : String{
        val context = viewModel.context
        try {
            uri ?: return "error"
            // a stream that cannot be opened or a wrong signature counts as a bad file
            context.contentResolver.openInputStream(uri)?.let{ inputStream ->

                val map = StorageManager2.readSignedObject(inputStream)

                if (map is Map<*, *>) {
                    if (map["signature"] == "Jota+Preferences") {
                        val prefs = map["default"]
                        if (prefs != null) {
                            val sp = PreferenceManager.getDefaultSharedPreferences(context)
                            StorageManager2.restorePreferences(sp, prefs)
                        }

                        val prefs2 = map["prefs"]
                        if (prefs2 is Map<*, *>) {
                            for (entry in prefs2) {
                                val name = entry.key
                                val pref = entry.value

                                // Entries whose key is not a String or whose value is null are
                                // skipped. Each name opens or creates a private preference file of
                                // that name.
                                if (name is String && pref != null) {
                                    val sp =
                                        context.getSharedPreferences(name, Context.MODE_PRIVATE)
                                    StorageManager2.restorePreferences(sp, pref)
                                }
                            }
                        }

                        val files = map["files"]
                        if (files is Map<*, *>) {
                            for (entry in files) {
                                val name = entry.key
                                val obj = entry.value
                                if (name is String && obj != null) {
                                    // MODE_PRIVATE replaces the contents of any existing file with
                                    // the same name.
                                    context.openFileOutput(
                                        name,
                                        Context.MODE_PRIVATE
                                    ).use { out ->
                                        if (obj is String) {
                                            // File contents are kept in the map as Base64 text and
                                            // decoded back to bytes here.
                                            out.write(Base64.decode(obj, Base64.DEFAULT))
                                        }
                                    }
                                }
                            }
                        }

                        return "success"
                    }
                    return "badfile"
                } else {
                    return "error"
                }
            } ?: return "badfile"
        } catch (e: Exception) {
            // Only a corrupted stream counts as a bad file. Every other exception returns error,
            // even after earlier sections were already restored.
            if (e is StreamCorruptedException) {
                return "badfile"
            }
        }
        return "error"
    }
}
