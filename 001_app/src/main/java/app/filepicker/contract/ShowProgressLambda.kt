package app.filepicker.contract

// Raises the shared busy flag while the block runs and returns the block's result.
class ShowProgressLambda(val block: suspend () -> Any?) {
    suspend fun invoke(scope: g6.d0_2): Any? {
        ProgressState.busy.c(true)
        val result = block()
        // Lowered once the block finishes, before its result is returned.
        ProgressState.busy.c(false)
        return result
    }
}
