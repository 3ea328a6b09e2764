// Kept out of the build: library internals merged into CallbackLambda (listenable-future
// completion and handler/dispatcher kinds 0, 6 and others), nothing in the app constructs
// those kinds. Verbatim first-commit lines.
package app.settings

import app.coroutines.ResultSource
import app.dispatch.ItemDispatcher
import app.futures.FutureCompleter
import app.handlers.HandlerHost
import java.util.concurrent.CancellationException

/**
 * Routes a completion signal by kind. Kind 0 settles the future held by a FutureCompleter: it
 * cancels the future, fails it with the cause, or sets it to the ResultSource's result. Kind 6
 * removes the Runnable in extra from the HandlerHost's handler, and any other kind passes extra to
 * an ItemDispatcher. invoke casts its argument to Throwable? for every kind, so a value of any
 * other type fails at that cast before onCompleted runs. Kinds other than 0 ignore the cause.
 */
private class CallbackLambdaInternals(val kind: Int, val target: Any?, val extra: Any?) {
    /**
     * Kind 0 completes the completer's future with the cause, a cancellation or the result. Kind 6
     * removes a pending runnable, and other kinds dispatch [extra].
     */
    fun onCompleted(cause: Throwable?) {
        when (kind) {
            0 -> if (cause != null) {
                if (cause is CancellationException) {
                    val completer = target as FutureCompleter
                    // attemptedSetting is set before the null check, so it is true even when the
                    // completer has no future left.
                    completer.attemptedSetting = true
                    val future = completer.future
                    // The references are dropped only when this call completed the future. If the
                    // future was already done, they are kept.
                    if (future != null && future.delegate.cancel(true)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                } else {
                    val completer = target as FutureCompleter
                    completer.attemptedSetting = true
                    val future = completer.future
                    // setException returns false if the future already finished, and then the
                    // completer keeps its references.
                    if (future != null && future.delegate.setException(cause)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                }
            } else {
                val completer = target as FutureCompleter
                // The result is read only when there is no cause.
                val result = (extra as ResultSource).getResult()
                completer.attemptedSetting = true
                val future = completer.future
                if (future != null && future.delegate.set(result)) {
                    completer.tag = null
                    completer.future = null
                    completer.cancellationFuture = null
                }
            }
            // The runnable is removed whether or not a cause was passed.
            6 -> (target as HandlerHost).handler.removeCallbacks(extra as Runnable)
            else -> (target as ItemDispatcher).dispatch(extra)
        }
    }

    fun invoke(value: Any?) {
        when (kind) {
            0 -> onCompleted(value as Throwable?)
            6 -> onCompleted(value as Throwable?)
            else -> onCompleted(value as Throwable?)
        }
    }
}
