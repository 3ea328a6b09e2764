/*
 * A suspendable task that saves the editor's text through SaveResultLambda when the same file is
 * still open and changed. It resolves the charset and line separator from the settings, falling
 * back to the editor's own. It clears the changed flag, refreshes tab titles and passes the new
 * file time to the callback only on success.
 */
package jp.sysara.pandora.file

import jp.sysara.pandora.jotaplus.Main
import kotlinx.coroutines.CoroutineScope

/**
 * Auto save (EditorFragment.autoSave): writes the current editor's file when it has unsaved
 * changes, with the same charset and line-break choice as a manual save, but without the saved
 * message. lastAutosave is stamped before the write, so the callback (FileSelectorActionHandler
 * kind 2) takes the new file time as the editor's own instead of offering a reload.
 */
class AutoSaveTask(
    private val saver: TextSaver,
    private val filename: String,
    private val callback: (Any?, Any?) -> Any?
) : suspend (CoroutineScope) -> Unit {
    // EditorFragment passes an unused continuation slot last.
    constructor(saver: TextSaver, filename: String, callback: (Any?, Any?) -> Any?, unused: Any?) : this(saver, filename, callback)

    override suspend operator fun invoke(scope: CoroutineScope) {
        val owner = (saver.activity as Main).notificationHelper
        val editor = owner.editor
        // Returns at once if another file is now open or nothing changed.
        if (editor.filename != filename || !editor.isChanged()) return
        val settings = owner.settings
        // An empty setting means the editor's own charset is kept.
        val charset = if (settings.saveCharset.isNotEmpty()) settings.saveCharset else editor.charset
        // -1 follows the editor. For example, 2 maps to "\r\n", 0 to "\r" and any other value to
        // "\n".
        val linebreak = if (settings.saveLinebreak != -1) settings.saveLinebreak else editor.linebreak
        val lineSeparator = when (linebreak) {
            0 -> "\r"
            2 -> "\r\n"
            else -> "\n"
        }
        editor.lastAutosave = System.currentTimeMillis()
        // The text is captured here, so edits made during the write stay unsaved.
        val save = SaveResultLambda(saver, filename, charset, lineSeparator, editor.text.toString(), settings.createBackup) { lastModified, saved, _ ->
            if (saved) {
                editor.setChanged(false)
                owner.refreshTabTitles()
                callback(filename, lastModified)
            }
        }
        // Suspends until the save and its callback finish.
        save(scope)
    }
}
