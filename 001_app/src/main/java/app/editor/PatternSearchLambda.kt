package app.editor

import app.search.HighlightSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PatternSearchLambda(private val state: HighlightSearch) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Run the search task first, then hand the results to the callback
    withContext(Dispatchers.Default) { FindMatchesCoroutine(state).run() }
    state.postProc!!.accept(state.results!!, state.pattern)
  }
}
