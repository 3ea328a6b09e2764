/*
 * Animates an EditorPager's offset from startOffset toward targetOffset over 150 ms, measured from
 * pager.startTime. After each 15 ms delay it relaunches a fresh instance on the app scope. The
 * first run that sees 150 ms elapsed finishes the animation. If a nonzero target was set and the
 * snapshot view is an EditText, it selects the tab whose editor is that view, then resets the
 * offset, the cached drawing state and the scroll state.
 */
package app.editor

import com.google.android.material.tabs.TabLayout

import config.AppFlags
import jp.sysara.pandora.jotaplus.EditorPager
import jp.sysara.pandora.text.EditText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PagerScrollAnimation(private val pager: EditorPager) : suspend (CoroutineScope) -> Unit {

    // Runs for 150 ms, stepping every 15 ms, then settles the pager
    override suspend fun invoke(scope: CoroutineScope) {
        val elapsed = (System.currentTimeMillis() - pager.startTime).toInt()
        if (elapsed >= 150) {
            val listener = pager.matchListener
            if (listener != null && pager.targetOffset != 0) {
                val editText = pager.snapshotView as? EditText
                if (editText != null) {
                    // The listener must be a ReplaceAllCallback; any other type throws
                    // ClassCastException here.
                    val fragment = (listener as ReplaceAllCallback).owner
                    val tabCount = fragment.tabLayout.tabCount
                    var tabToSelect: TabLayout.Tab? = null
                    for (j in 0 until tabCount) {
                        val tab = fragment.tabLayout.getTabAt(j)
                        if (tab != null && fragment.getEditorForTab(tab) == editText) {
                            tabToSelect = tab
                            break
                        }
                    }
                    tabToSelect?.select()
                }
            }
            pager.offset = 0
            // Drawing caches are turned off before the references are cleared, so the views drop
            // their cached bitmaps.
            if (pager.cacheBitmap != null) {
                pager.cacheView?.setDrawingCacheEnabled(false)
                pager.cacheBitmap = null
                pager.cacheView = null
            }
            if (pager.snapshotFlag != null) {
                pager.snapshotView?.setDrawingCacheEnabled(false)
                pager.snapshotFlag = null
                pager.snapshotView = null
            }
            pager.scrollState = 0
            pager.invalidate()
            return
        }
        val startOffset = pager.startOffset
        // Linear interpolation in integer math: start 0, target 300 and 75 ms elapsed give
        // 300*75/150 + 0 = 150.
        pager.offset = (pager.targetOffset - startOffset) * elapsed / 150 + startOffset
        delay(15)
        // Each frame is a separate coroutine rather than a loop. Only the run that finds elapsed
        // at 150 or more stops rescheduling.
        AppFlags.appScope.launch(block = PagerScrollAnimation(pager))
        pager.invalidate()
    }
}
