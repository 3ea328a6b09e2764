package jp.sysara.pandora.text

import app.editor.TextPositions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper for invalidating the editor view with a timestamp update.
 */
class TimestampInvalidator(private val editor: EditText) {

    /**
     * Update line and cursor info in the background, then stamp the time and invalidate the view.
     */
    suspend fun invalidateWithTimestamp() {
        withContext(Dispatchers.Default) {
            // Holding the editor's lock keeps both updates together against other code that
            // synchronizes on the editor. A null result leaves the previous value in place.
            synchronized(editor) {
                val lineInfo = TextPositions.getLineInfo(editor)
                if (lineInfo != null) {
                    editor.lineInfo = lineInfo
                }
                val cursorInfo = TextPositions.getCursorInfo(editor)
                if (cursorInfo != null) {
                    editor.cursorInfo = cursorInfo
                }
            }
        }
        // This runs only after the background block completes, so the redraw sees the new line and
        // cursor info.
        editor.lastUpdateMillis = System.currentTimeMillis()
        editor.invalidate()
    }
}
