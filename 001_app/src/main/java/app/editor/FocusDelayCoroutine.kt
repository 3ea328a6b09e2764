package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity
import kotlinx.coroutines.delay

// Focuses the input field after a delay.
private class FocusDelayCoroutine(private val activity: FileSelectorActivity) {

    suspend fun run() {
        // Focus is requested only after the 1000 ms delay. Cancelling the coroutine during the
        // delay skips it.
        delay(1000)
        activity.binding.editFilename.requestFocus()
    }
}
