/*
 * Moves the editor's selection to the next or previous search match. accept stores the results and
 * the highlight pattern on the fragment, and only then calls updateSelection, which reads those
 * results.
 */
package app.editor

import android.text.Selection
import java.util.Collections
import java.util.regex.Pattern

class KeywordSearchHandler(val editorHolder: EditorFragment) : PatternConsumer {
    override fun accept(data: ArrayList<IntPair>, k: Pattern?) {
        editorHolder.searchResults = data
        editorHolder.editor.keywordHighlightSet.highlightPattern = k
        updateSelection()
    }
    private fun selectKeyword(i: Int) {
        val pair = editorHolder.searchResults!![i]
        val start = pair.first
        val end = pair.second
        Selection.setSelection(editorHolder.editor.text, start, end)
        editorHolder.editor.doCommand(45)
    }
    fun updateSelection() {
        val selection = editorHolder.editor.selectionStart
        val key = IntPair()
        key.first = selection
        // The key sets only first to the caret offset, so the search places the caret among the
        // results by that field.
        var index = Collections.binarySearch(editorHolder.searchResults!!, key, Comparator(ValueComparator.ASCENDING))
        if (index >= 0) {
            if (editorHolder.searchForward) {
                index++
                if (index < editorHolder.searchResults!!.size) {
                    selectKeyword(index)
                }
            } else {
                index--
                if (index >= 0) {
                    selectKeyword(index)
                }
            }
        } else {
            // Turns the negative result into the insertion point. With starts 5, 20 and 40, a
            // caret at 20 is an exact hit (index 1): forward selects 40 and backward selects 5. A
            // caret at 25 gives -3, so the point is 2: forward selects 40 and backward selects 20.
            index = -1 - index
            if (editorHolder.searchForward) {
                if (index < editorHolder.searchResults!!.size) {
                    selectKeyword(index)
                }
            } else {
                index--
                if (index >= 0) {
                    selectKeyword(index)
                }
            }
        }
    }
}
