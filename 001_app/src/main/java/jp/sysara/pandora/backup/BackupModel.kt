/*
 * Reads and changes the backup store with plain File calls. listBackups, restore and readContent
 * wrap their work in Observable.fromCallable, so nothing runs until subscription, and then on the
 * subscriber's scheduler. The delete and size methods run at once on the calling thread. deleteAll
 * recreates the empty folder through prepare.
 */
package jp.sysara.pandora.backup

import android.content.Context
import java.io.File
import rx.Observable

/**
 * The store the older backup screens list: filesDir/backup holds one folder per backed-up file,
 * with a file "path" naming the original and one copy per backup, "@yyyyMMddHHmmss.jbk" (the time
 * BackupDetailInfo reads after the '@'). BackupFileListActivity lists, restores, previews and
 * deletes them; BackupDisposeActivity and the scheduled BackupFjdService clean them up.
 */
class BackupModel(private val context: Context) {
    /**
     * A getter, so the File is built on each access.
     */
    private val root: File get() = File(context.filesDir, "backup")

    /** Makes sure the store's folder exists. */
    fun prepare() {
        root.mkdirs()
    }

    /** All backups, one BackupInfo per original file, each with its copies newest first. */
    fun listBackups(): Observable<List<BackupInfo>> = Observable.fromCallable {
        // listFiles gives null when the folder is missing; orEmpty turns that into an empty list.
        root.listFiles().orEmpty().filter { it.isDirectory }.mapNotNull { dir ->
            val path = File(dir, "path").takeIf { it.isFile }?.readText()?.trim() ?: return@mapNotNull null
            // Only "@…jbk" names count. The reversed comparator puts the latest time stamp first.
            val details = dir.listFiles().orEmpty().filter { it.name.startsWith("@") && it.name.endsWith(".jbk") }
                .map { BackupDetailInfo(it.path) }.sortedWith(BackupDetailComparator.INSTANCE.reversed())
            // A folder without copies is left out, and the results are sorted by file name.
            if (details.isEmpty()) null else BackupInfo(File(path).name, path, ArrayList(details))
        }.sortedBy { it.filename }
    }

    /** Copies one backup back: over the original file, or (toInternal) into the app's own files folder. Emits the target path. */
    fun restore(info: BackupInfo, detail: BackupDetailInfo, toInternal: Boolean): Observable<String> = Observable.fromCallable {
        // getExternalFilesDir is null when shared storage is unavailable; filesDir is used then.
        val target = if (toInternal) File(context.getExternalFilesDir(null) ?: context.filesDir, info.filename) else File(info.originalpath)
        // Kotlin's copyTo creates missing parent folders and replaces an existing target.
        File(detail.jbkpath).copyTo(target, overwrite = true)
        target.path
    }

    /** The text of one backup copy. */
    fun readContent(path: String): Observable<String> = Observable.fromCallable { File(path).readText() }

    fun deleteBackup(info: BackupInfo) {
        // Removes the folder of the first copy, with its "path" file and every copy. A backup with
        // no details is left alone.
        info.details.firstOrNull()?.let { File(it.jbkpath).parentFile?.deleteRecursively() }
    }

    fun deleteDetail(detail: BackupDetailInfo) {
        File(detail.jbkpath).delete()
    }

    /** The bytes the store takes. */
    fun calculateSize(): Long = root.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** Deletes the copies older than 30 days. */
    fun deleteOneMonth() = deleteCopies { _, file -> file.lastModified() < System.currentTimeMillis() - 30 * 86_400_000L }

    /** Keeps only the newest copy of each file. */
    fun deleteExceptNew() = deleteCopies { index, _ -> index > 0 }

    fun deleteAll() {
        root.deleteRecursively()
        prepare()
    }

    /** Deletes the copies (newest first per file) that [drop] picks; a folder left without copies goes too. */
    private fun deleteCopies(drop: (Int, File) -> Boolean) {
        for (dir in root.listFiles().orEmpty().filter { it.isDirectory }) {
            // Names are "@yyyyMMddHHmmss", so descending name order is newest first, and index 0
            // is the newest copy.
            val copies = dir.listFiles().orEmpty().filter { it.name.endsWith(".jbk") }.sortedByDescending { it.name }
            copies.forEachIndexed { index, file -> if (drop(index, file)) file.delete() }
            // The folder is listed again after the deletions; with no copy left, it goes along
            // with its "path" file.
            if (dir.listFiles().orEmpty().none { it.name.endsWith(".jbk") }) dir.deleteRecursively()
        }
    }
}
