package app.editor

import app.storage.StorageManager2

class StartupCoroutine(val owner: EditorFragment) {
    fun run() {
        try {
            val tag = KeywordManager.tag

            // Copies assets only when no backup exists for the app context.
            if (!StorageManager2.backupExists(owner.appContext.value)) {
                StorageManager2.copyAssetsToStorage(owner.appContext.value)
            }
        } catch (ex: Exception) {
            // failures here are ignored
        }
    }
}
