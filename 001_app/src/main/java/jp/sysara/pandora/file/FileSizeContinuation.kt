package jp.sysara.pandora.file

import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import tasks.FileTaskHost

class FileSizeContinuation(val handler: FileTaskHost, val path: String, val result: ((String, Long) -> Unit)) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The size is read on Dispatchers.IO, and result then gets the path with it.
        val size = CoroutineUtils.withContext(Dispatchers.IO, FileSizeQuery(handler, path))
        result(path, size)
    }
}
