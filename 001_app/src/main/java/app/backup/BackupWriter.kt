/*
 * Builds one map holding a signature string, an optional license value under "default", and two
 * sub-maps of preference and file values fetched key by key, then writes it as a signed object to
 * the stream opened for uri. The result is false when uri is null, the stream cannot be opened, or
 * building or writing throws. A key whose supplier throws or yields null is left out rather than
 * failing the backup.
 */
package app.backup

import android.net.Uri
import app.editor.BackupDataSupplier
import app.editor.BetaLicenseTask
import app.storage.StorageManager2

class BackupWriter(
    private val store: LicenseManager,
    private val prefKeys: Array<String>,
    private val fileKeys: Array<String>,
    private val uri: Uri?
) {
    fun write(): Boolean {
        val context = store.context
        // A null uri and a failed openOutputStream both end here with false, before anything is
        // gathered.
        val stream = uri?.let {
            try {
                context.contentResolver.openOutputStream(it)
            } catch (_: Exception) {
                null
            }
        } ?: return false

        return try {
            val map = HashMap<String?, Any?>()
            map["signature"] = "Jota+Preferences"

            val lic = try {
                BetaLicenseTask(context, 1).invoke()
            } catch (_: Exception) {
                null
            }
            // When the license task throws or returns null, "default" is absent from the map
            // rather than stored as null.
            if (lic != null) {
                map["default"] = lic
            }

            val prefs = HashMap<String?, Any?>()
            for (key in prefKeys) {
                val value = try {
                    BackupDataSupplier(context, 0, key).invoke()
                } catch (_: Exception) {
                    null
                }
                if (value != null) {
                    prefs[key] = value
                }
            }
            // The prefs entry is stored even when every key was dropped, so an empty map is still
            // written.
            map["prefs"] = prefs

            val files = HashMap<String?, Any?>()
            for (key in fileKeys) {
                val value = try {
                    BackupDataSupplier(context, 1, key).invoke()
                } catch (_: Exception) {
                    null
                }
                if (value != null) {
                    files[key] = value
                }
            }
            map["files"] = files

            StorageManager2.writeSignedObject(map, stream)
            true
        } catch (_: Exception) {
            false
        }
    }
}
