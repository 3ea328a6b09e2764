package app.editor

import kotlinx.coroutines.delay

// Selects the tab after a short delay, then refreshes the editor state.
private class SelectTabCoroutine(private val owner: EditorController, private val tab: f3.e_2) {

    suspend fun run() {
        delay(10)
        owner.mTabLayout.j(tab)
        // This runs after the tab selection, 10 ms after start, and is skipped if the coroutine is
        // cancelled during the delay.
        owner.updateFabAndAutoSave()
    }
}
