/*
 * Handles clicks for the editor's search and replace bar, choosing the behaviour by the action
 * number fixed at construction. Every action reads or changes state on the EditorFragment owner:
 * the search word, the replacement text kept in pendingPrefix, and searchResults, a list of
 * IntPair ranges. searchResults must stay sorted by start for the binary search in the replace-one
 * path. That path edits the text in place and shifts later ranges, while other paths start a new
 * HighlightSearch whose listener receives the matches.
 */
package app.editor

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.search.HighlightSearch
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.EditorSelection
import kotlinx.coroutines.launch
import java.util.Collections

class SearchReplaceClickListener(
    private val owner: EditorFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The view's tag holds the text to insert. If SettingsTitleResolver maps it to an
                // entry with lineCount 1, the text goes into the focused field, and nothing is
                // inserted when there is none. Otherwise it goes into the main editor.
                val tag = v.tag as String
                val func = SettingsTitleResolver.functions[tag]
                if (func?.lineCount == 1) {
                    owner.focusedEditText()?.insertText(tag)
                } else {
                    owner.editor.insertText(tag)
                }
            }
            1 -> {
                // Actions 1 and 2 differ only in the direction flag set before searching the
                // current word.
                val keyword = owner.searchWord.text.toString()
                owner.searchForward = true
                owner.search(keyword)
            }
            2 -> {
                val keyword = owner.searchWord.text.toString()
                owner.searchForward = false
                owner.search(keyword)
            }
            3 -> {
                owner.replaceLayout.visibility = View.VISIBLE
                owner.replaceCheck.visibility = View.GONE
                owner.replaceWord.requestFocus()
                // Opening replace runs a search first when no results are cached, so a later
                // replace has ranges to work on.
                if (owner.searchResults == null) {
                    owner.search(owner.searchWord.text.toString())
                }
                // On large screens the close control switches to the second button.
                if (owner.activity.resources.getBoolean(R.bool.largeScreen)) {
                    owner.closeButton.visibility = View.GONE
                    owner.closeButton2.visibility = View.VISIBLE
                }
            }
            4 -> {
                // Closing drops the cached results and hides both bars; action 5 does the same as
                // 4.
                owner.searchResults = null
                owner.searchLayout.visibility = View.GONE
                owner.replaceLayout.visibility = View.GONE
                owner.replaceCheck.visibility = View.VISIBLE
                // This flag lives on EditorSelection, so it is shared beyond this fragment.
                EditorSelection.searchBarHidden = true
            }
            5 -> {
                owner.searchResults = null
                owner.searchLayout.visibility = View.GONE
                owner.replaceLayout.visibility = View.GONE
                owner.replaceCheck.visibility = View.VISIBLE
                EditorSelection.searchBarHidden = true
            }
            6 -> {
                val keyword = owner.searchWord.text.toString()
                owner.pendingPrefix = owner.replaceWord.text.toString()
                // In regex mode, a typed backslash-n or backslash-t in the replacement becomes a
                // real newline or tab.
                if (owner.settings.searchRegex) {
                    owner.pendingPrefix = owner.pendingPrefix!!.replace("\\n", "\n")
                    owner.pendingPrefix = owner.pendingPrefix!!.replace("\\t", "\t")
                }

                if (owner.searchResults != null) {
                    val start = owner.editor.selectionStart
                    val end = owner.editor.selectionEnd
                    // This probe has only its start set. The comparator looks at starts alone, so
                    // the search finds a range beginning at the selection start.
                    val target = IntPair().also { it.first = start }
                    val idx = Collections.binarySearch(
                        owner.searchResults!!,
                        target,
                        Comparator { a: IntPair, b: IntPair ->
                            a.first - b.first
                        }
                    )
                    if (idx >= 0) {
                        val result = owner.searchResults!![idx]
                        // The text is replaced only when the selection exactly covers that match.
                        if (result.first == start && result.second == end) {
                            // This is the length change. For example, replacing a 3-char match
                            // with 5 chars gives len 2.
                            val len = owner.pendingPrefix!!.length - (result.second - result.first)
                            owner.editor.editableText
                                .replace(result.first, result.second, owner.pendingPrefix)
                            owner.searchResults?.let { results ->
                                results.remove(result)
                                val size = results.size
                                // After the removal, index idx holds the next range, so each later
                                // range shifts by len. For example, a match at 40..43 becomes
                                // 42..45.
                                for (i in idx until size) {
                                    val cur = results[i]
                                    cur.first += len
                                    cur.second += len
                                }
                            }
                        }
                    }
                    // Runs NavButtonClickLambda in the activity's lifecycle scope whether or not a
                    // replacement took place.
                    owner.activity.lifecycleScope.launch(block = NavButtonClickLambda(owner))
                } else {
                    // With no cached results, nothing is replaced here; a fresh search reports to
                    // searchListener.
                    HighlightSearch(
                        owner.activity,
                        keyword,
                        owner.editor.text,
                        owner.settings.searchRegex,
                        owner.settings.searchIgnoreCase,
                        owner.searchListener
                    )
                }
            }
            else -> {
                // Any other action number prepares pendingPrefix the same way as action 6.
                val keyword = owner.searchWord.text.toString()
                owner.pendingPrefix = owner.replaceWord.text.toString()
                if (owner.settings.searchRegex) {
                    owner.pendingPrefix = owner.pendingPrefix!!.replace("\\n", "\n")
                    owner.pendingPrefix = owner.pendingPrefix!!.replace("\\t", "\t")
                }
                // Other actions search afresh and pass the results to editorListener.
                HighlightSearch(
                    owner.activity,
                    keyword,
                    owner.editor.text,
                    owner.settings.searchRegex,
                    owner.settings.searchIgnoreCase,
                    owner.editorListener
                )
            }
        }
    }
}
