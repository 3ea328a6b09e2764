/*
 * The kind value picks the job. A non-zero kind delegates to EditText.runDeferredAction. Kind zero
 * bumps this editor's per-hash count in the SparseCache entries and then launches a FileSaver that
 * writes the current text into filesDir/snapshot.
 */
package jp.sysara.pandora.text

import config.AppFlags
import app.rescue.FileSaver
import app.rescue.SparseCache
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runnable to perform editor snapshot operations.
 * @param kind 0 = write a snapshot of the text once the editor has been seen more than twice,
 * anything else = [EditText.runDeferredAction]
 */
class SnapshotRunnable(
    @JvmField val editor: EditText,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        val editor = editor
        if (kind != 0) {
            EditText.runDeferredAction(editor)
            return
        } else {
            val handler = editor.snapshotHandler ?: return
            val cache = handler as SparseCache
            if (!SparseCache.enabled) return
            val hashCode = editor.hashCode()
            val entries = cache.entries
            // First run: previous 0, stores 1, returns. Second run: previous 1, returns. Third
            // run: previous 2, so the text is written.
            val previous = entries.get(hashCode) as Long? ?: 0L
            entries.put(hashCode, 1L + previous)
            if (previous < 2L) return
            val text = editor.text.toString()
            val filePath = editor.filename
            // The file name is built as "pathHash@fileName". An editor without a filename uses its
            // own hash code and nothing after "@".
            val filename = if (filePath != null) {
                val hash = filePath.hashCode().toString()
                val name = File(filePath).name
                "$hash@$name"
            } else {
                val hash = editor.hashCode().toString()
                "$hash@"
            }
            val cacheDir = File(editor.context.filesDir, "snapshot")
            val file = File(cacheDir, filename)
            CoroutineUtils.launch(AppFlags.appScope, null, FileSaver(cacheDir, text, filePath, file, filename, null), 3)
        }
    }
}
