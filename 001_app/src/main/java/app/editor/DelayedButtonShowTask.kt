/*
 * After a ten-second delay, hides both of the host's action buttons when the delayedActionButtons
 * setting is on.
 */
package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedButtonShowTask(private val host: EditorFragment) {
    suspend fun run(coroutineScope: CoroutineScope) {
        delay(10000L)
        if (host.settings.delayedActionButtons) {
            host.actionButton1.hide()
            host.actionButton2.hide()
        }
    }
}
