package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs a suspend step and returns its result once it and its children are done. */
object SuspendRunner {
    suspend fun <T> execute(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
}
