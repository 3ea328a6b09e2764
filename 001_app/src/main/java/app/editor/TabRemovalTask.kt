/*
 * After 100 ms, removes one editor tab: its tab, its pager view and its entry in the editor list
 * are removed, then any tab held in callbackRef is selected and the layout is relocated.
 */
package app.editor

import com.google.android.material.tabs.TabLayout
import jp.sysara.pandora.text.EditText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class TabRemovalTask(
    private val owner: EditorFragment,
    private val tabIndex: Int,
    private val editText: EditText,
    private val callbackRef: Ref.ObjectRef<TabLayout.Tab?>
) {
    suspend operator fun invoke(scope: CoroutineScope): Unit {
        delay(100L)
        try {
            owner.tabLayout.removeTabAt(tabIndex)
            owner.editorPager.removeView(editText)
            owner.editors.remove(editText)
            callbackRef.element?.select()
            owner.relocateTabLayout()
        } catch (e: Exception) {
            return
        }
    }
}
