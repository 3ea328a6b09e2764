package app.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs a suspend task in its own child scope and returns when it and its children are done. */
object TaskRunner {
    suspend fun <T> run(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
}
