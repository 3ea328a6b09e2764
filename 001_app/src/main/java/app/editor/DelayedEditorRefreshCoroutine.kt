package app.editor

import kotlinx.coroutines.delay

/**
 * Refreshes the editor of [host] after a delay of one second.
 */
class DelayedEditorRefreshCoroutine(private val host: EditorFragment)
{
    suspend fun run() {
        // Suspends without blocking. Cancellation here skips the refresh.
        delay(1000)

        host.editor?.refreshText(true)
    }
}
