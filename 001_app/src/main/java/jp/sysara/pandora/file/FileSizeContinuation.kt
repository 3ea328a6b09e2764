package jp.sysara.pandora.file

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tasks.FileTaskHost

class FileSizeContinuation(val handler: FileTaskHost, val path: String, val result: ((String, Long) -> Unit)) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The size is read on Dispatchers.IO, and result then gets the path with it.
        val size = withContext(Dispatchers.IO, FileSizeQuery(handler, path))
        result(path, size)
    }
}
