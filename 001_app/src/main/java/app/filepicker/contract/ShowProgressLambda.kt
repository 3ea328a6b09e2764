package app.filepicker.contract

import kotlinx.coroutines.CoroutineScope

// Raises the shared busy flag while the block runs and returns the block's result.
class ShowProgressLambda(val block: suspend () -> Any?) {
    suspend fun invoke(scope: CoroutineScope): Any? {
        ProgressState.busy.value = true
        // Lowered once the block finishes or fails, before its result is returned.
        val result = try { block() } finally { ProgressState.busy.value = false }
        return result
    }
}
