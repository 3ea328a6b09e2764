/*
 * On selection, makes the tab's editor the only visible one and the fragment's current editor,
 * focuses it, and refreshes the action buttons and auto-save. Unselect and reselect do nothing.
 */
package tabs

import android.view.View
import app.editor.EditorFragment
import com.google.android.material.tabs.TabLayout

/**
 * Tab strip listener: the selected tab's editor becomes the current editor and the only one shown.
 */
class TabSelectionHandler(private val owner: EditorFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        val selected = owner.getEditorForTab(tab)
        for (e in owner.editors) {
            // INVISIBLE rather than GONE, so the other editors keep their layout.
            e.visibility = if (e === selected) View.VISIBLE else View.INVISIBLE
        }
        owner.editor = selected
        selected.requestFocus()
        owner.searchResults = null
        owner.updateFabAndAutoSave()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
