/*
 * Writes text to the target under SparseCache.LOCK, first renaming the old file to
 * prefix:lastModified when backupKey is set and the new bytes are shorter.
 */
package app.rescue

import java.io.File

internal class FileSaver(
        private val directory: File,
        private val content: String,
        private val backupKey: String?,
        private val target: File,
        private val prefix: String,
) {
    suspend fun save() {
        synchronized(SparseCache.LOCK) {
            try {
                directory.mkdirs()
                val data = content.toByteArray()
                if (backupKey != null && data.size < target.length()) {
                    target.renameTo(File(directory, "$prefix:${target.lastModified()}"))
                }
                // Empty content writes nothing, leaving the target renamed or untouched.
                if (data.isEmpty()) return
                target.outputStream().use { it.write(data) }
            } catch (ex: Exception) { }
        }
    }
}
