/*
 * Copies the bundled assets into storage only when no backup exists yet, and swallows any
 * exception.
 */
package app.backup

import app.storage.StorageManager2

class StorageSetupJob(private val store: LicenseManager) {
    fun run() {
        try {
            if (!StorageManager2.backupExists(store.context)) {
                StorageManager2.copyAssetsToStorage(store.context)
            }
        } catch (_: Exception) {}
    }
}
