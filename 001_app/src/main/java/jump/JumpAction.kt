/*
 * Runs as a no-argument function: it parses the typed number, walks newline matches to find that
 * line's start offset, then places the cursor and scrolls.
 */
package jump

import android.widget.EditText
import app.editor.EditorFragment
import java.util.regex.Pattern

/**
 * Jump dialog action: moves the cursor of the current editor to the start of the line typed in input
 * (1-based), and scrolls it into view. The margin is the scroll margin in lines.
 */
class JumpAction(private val margin: Int, private val input: EditText, private val owner: EditorFragment) : () -> Unit {
    override fun invoke() {
        // Empty or non-numeric input returns without moving the cursor.
        val line = input.text.toString().trim().toIntOrNull() ?: return
        val editor = owner.editor
        val text = editor.text
        val matcher = Pattern.compile("\n").matcher(text)
        var offset = 0
        var lineIdx = 0
        // For 3 in "a\nb\nc" the offset goes to 2, then 4. The loop stops at the last newline, so
        // too large a number lands on the last line's start, and 1 or less stays at 0.
        while (lineIdx < line - 1 && matcher.find()) {
            offset = matcher.start() + 1
            lineIdx++
        }
        editor.setSelection(offset)
        editor.scrollToCursor(margin)
    }
}
