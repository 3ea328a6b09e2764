package app.editor

import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.delay

// Selects the tab after a short delay, then refreshes the editor state.
class SelectTabCoroutine(private val owner: EditorFragment, private val tab: TabLayout.Tab) {

    suspend fun run() {
        delay(10)
        owner.tabLayout.selectTab(tab)
        // This runs after the tab selection, 10 ms after start, and is skipped if the coroutine is
        // cancelled during the delay.
        owner.updateFabAndAutoSave()
    }
}
