/*
 * Copies assets to storage only when no backup exists; any exception from the check or the copy is
 * swallowed.
 */
package app.editor

import app.storage.StorageManager2

class StartupCoroutine(val owner: EditorFragment) {
    fun run() {
        try {
            if (!StorageManager2.backupExists(owner.appContext)) {
                StorageManager2.copyAssetsToStorage(owner.appContext)
            }
        } catch (ex: Exception) {
            // failures here are ignored
        }
    }
}
