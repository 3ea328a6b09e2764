package jp.sysara.pandora.file

import g6.d0_2

import tasks.FileTaskHost

class FileSizeQuery(val handler: FileTaskHost, val path: String) : suspend (d0_2) -> Long {

    /**
     * Content URIs always report 0 without using the file manager.
     */
    override suspend fun invoke(scope: d0_2): Long = if (path.startsWith("content://")) 0 else (handler.fileManager as FileManager).getFileSize(path)
}
