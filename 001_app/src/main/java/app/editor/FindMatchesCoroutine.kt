/*
 * Runs the search state's pattern over its text and appends each match's start and end offsets to
 * results as an IntPair. Pattern, text and results must be non-null. On OutOfMemoryError the
 * search stops and keeps the matches found so far.
 */
package app.editor

import app.search.HighlightSearch

class FindMatchesCoroutine(private val state: HighlightSearch) {

    fun run() {
        try {
            val pattern = state.pattern!!
            val matcher = pattern.matcher(state.text!!)
            while (matcher.find()) {
                val item = IntPair()
                item.first = matcher.start()
                item.second = matcher.end()
                state.results!!.add(item)
            }
        } catch (_: OutOfMemoryError) {
            // Ignore
        }
    }
}
