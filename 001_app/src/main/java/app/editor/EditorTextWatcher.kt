/*
 * Reacts to edits in an EditorFragment field by dropping its cached search results, and in some
 * modes also toggles the fragment's navigation buttons.
 */
package app.editor

import android.text.Editable
import android.text.TextWatcher

class EditorTextWatcher(private val owner: EditorFragment, private val mode: Int) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Mode 0 only clears the results; any other mode enables forward and backward exactly
        // while the text is non-empty, so deleting the last character disables both.
        when (mode) {
            0 -> {
                owner.searchResults = null
            }
            else -> {
                val hasText = s.length > 0
                owner.forwardButton.isEnabled = hasText
                owner.backwardButton.isEnabled = hasText
                owner.searchResults = null
            }
        }
    }
}
