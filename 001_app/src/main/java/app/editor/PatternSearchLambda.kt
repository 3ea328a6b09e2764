package app.editor

import app.scope.TaskScope
import app.search.HighlightSearch
import app.tasks.runInBackground
import java.util.ArrayList
import java.util.regex.Pattern

class PatternSearchLambda(private val state: HighlightSearch) {
  suspend operator fun invoke(scope: TaskScope) {
    // Run the search task first, then hand the results to the callback
    runInBackground(PatternSearchTask(state, null))
    (state.postProc as SearchResultCallback).accept(state.results as ArrayList<*>, state.pattern as Pattern)
  }
}
