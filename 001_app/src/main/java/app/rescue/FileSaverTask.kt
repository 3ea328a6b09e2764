package app.rescue

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FileSaver as the coroutine block SnapshotRunnable launches (its last argument is the unused
 * continuation slot): the snapshot is written on the IO dispatcher.
 */
internal fun FileSaver(
    directory: File,
    content: String,
    backupKey: String?,
    target: File,
    prefix: String,
    @Suppress("UNUSED_PARAMETER") unused: Any?,
): suspend CoroutineScope.() -> Unit = {
    withContext(Dispatchers.IO) { FileSaver(directory, content, backupKey, target, prefix).save() }
}
