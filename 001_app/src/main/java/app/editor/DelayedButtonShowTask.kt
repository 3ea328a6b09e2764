package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedButtonShowTask(private val host: EditorFragment) {
    suspend fun run(coroutineScope: CoroutineScope) {
        // The setting is read after the 10 s wait, so a change made during the wait still applies.
        delay(10000L)
        if (host.mSettings.delayedActionButtons) {
            host.mActionButton1.d(true)
            host.mActionButton2.d(true)
        }
    }
}
