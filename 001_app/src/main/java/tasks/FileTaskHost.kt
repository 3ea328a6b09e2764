/*
 * One read-only property; implementers supply the FileManager those queries use.
 */
package tasks

import jp.sysara.pandora.file.FileManager

/** A screen that holds a FileManager for background file queries (FileSizeQuery). */
interface FileTaskHost {
    val fileManager: FileManager
}
