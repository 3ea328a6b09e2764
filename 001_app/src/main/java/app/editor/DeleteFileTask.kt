/*
 * A suspend task object that removes one file when invoked, in whatever context its caller runs
 * it.
 */
package app.editor

import java.io.File
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the file at [fileName] for the file selector; true when it is gone. The third argument
 * is the continuation slot its caller still passes, unused.
 */
class DeleteFileTask(
    private val activity: FileSelectorActivity,
    private val fileName: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend (CoroutineScope) -> Boolean {
    /**
     * File.delete returns false rather than throwing when the file is absent or cannot be removed.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = File(fileName).delete()
}
