/*
 * Reads a path's size for FileSizeContinuation: content URIs give 0, other paths go through
 * FileManager.getFileSize.
 */
package jp.sysara.pandora.file

import kotlinx.coroutines.CoroutineScope
import tasks.FileTaskHost

class FileSizeQuery(val handler: FileTaskHost, val path: String) : suspend (CoroutineScope) -> Long {

    override suspend fun invoke(scope: CoroutineScope): Long = if (path.startsWith("content://")) 0 else (handler.fileManager as FileManager).getFileSize(path)
}
