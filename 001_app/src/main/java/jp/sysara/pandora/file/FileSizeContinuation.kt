package jp.sysara.pandora.file

import g6.d0_2
import g6.q0_2

import jp.sysara.pandora.text.CoroutineUtils

import tasks.FileTaskHost

class FileSizeContinuation(val handler: FileTaskHost, val path: String, val result: ((String, Long) -> Unit)) : suspend (d0_2) -> Unit {
    override suspend fun invoke(scope: d0_2) {
        // The size is read on q0_2.b, and result then gets the path with it.
        val size = CoroutineUtils.withContext(q0_2.b, FileSizeQuery(handler, path))
        result(path, size)
    }
}
