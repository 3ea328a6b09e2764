package app.editor

import java.util.regex.Pattern

/**
 * Applies a replace-all in which every match range receives the same pending text.
 */
class ReplaceAllCallback(val owner: EditorFragment) : PatternConsumer {
    @Override
    override fun accept(data: ArrayList<IntPair>, pattern: Pattern?) {
        owner.searchResults = null
        val editFragment = owner.editor.getEditableText()
        val charSequence = owner.pendingPrefix
        // Stays true for the whole batch and is reset once every replacement is done.
        owner.snapshotActive = true
        // Large batches are replaced with editor updates switched off
        if (data.size > 100) {
            owner.editor.setUpdatesEnabled(false)
        }
        // Replace from the last match backwards so earlier offsets stay valid
        val sizeData = data.size - 1
        for (i in sizeData downTo 0) {
            editFragment.replace(data[i].first, data[i].second, charSequence)
        }
        owner.snapshotActive = false
        owner.refreshTabTitles()
        // Runs unconditionally, including batches of 100 matches or fewer where updates were never
        // switched off.
        owner.editor.setUpdatesEnabled(true)
        // The old highlight ranges no longer fit the changed text, so they are dropped.
        owner.editor.getKeywordHighlightSet().matches = null
    }

}
