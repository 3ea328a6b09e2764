package app.filepicker.contract

// Raises the shared busy flag while the block runs and returns the block's result.
class ShowProgressLambda(val block: suspend () -> Any?) {
    suspend fun invoke(scope: g6.d0_2): Any? {
        ProgressState.busy.c(true)
        // Lowered once the block finishes or fails, before its result is returned.
        val result = try { block() } finally { ProgressState.busy.c(false) }
        return result
    }
}
