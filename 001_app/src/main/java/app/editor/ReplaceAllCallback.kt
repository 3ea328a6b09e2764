package app.editor

import java.util.regex.Pattern

/**
 * Applies a replace-all in which every match range receives the same pending text.
 */
class ReplaceAllCallback(private val fragment: EditorFragment) : MatchListener, PatternConsumer, SearchResultListener {
    @Override
    override fun accept(data: ArrayList<MatchRange>, pattern: Pattern?) {
        fragment.searchResults = null
        val editFragment = fragment.mEditor.getEditableText()
        val charSequence = fragment.pendingCharset
        // Stays true for the whole batch and is reset once every replacement is done.
        fragment.snapshotActive = true
        // Large batches are replaced with editor updates switched off
        if (data.size > 100) {
            fragment.mEditor.setUpdatesEnabled(false)
        }
        // Replace from the last match backwards so earlier offsets stay valid
        val sizeData = data.size - 1
        for (i in sizeData downTo 0) {
            editFragment.replace(data[i].start, data[i].end, charSequence)
        }
        fragment.snapshotActive = false
        fragment.refreshTabTitles()
        // Runs unconditionally, including batches of 100 matches or fewer where updates were never
        // switched off.
        fragment.mEditor.setUpdatesEnabled(true)
        // The old highlight ranges no longer fit the changed text, so they are dropped.
        fragment.mEditor.getKeywordHighlightSet().matches = null
    }

}
