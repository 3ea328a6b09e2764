/*
 * Checks that launching Main under Robolectric sets JotaTextEditor's static sPrefObufuscator and
 * sContext, the latter being the Robolectric application. It also checks that the toolbar, drawer,
 * tabs and editor pager are inflated. The last check ties Main's notificationHelper.editor to the
 * pager's first child, which the other tests rely on when they reach the editor through
 * notificationHelper.
 */
package jp.sysara.pandora.jotaplus

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.tabs.TabLayout
import jp.sysara.pandora.jota.plus.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainTest {

    @Test
    fun startsOnTheMainScreen() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        assertNotNull(JotaTextEditor.sPrefObufuscator)
        assertSame(RuntimeEnvironment.getApplication(), JotaTextEditor.sContext)
        assertNotNull(main.supportActionBar)
        assertNotNull(main.findViewById<Toolbar>(R.id.actionbar))
        assertNotNull(main.findViewById<DrawerLayout>(R.id.drawer_layout))
        assertNotNull(main.findViewById<TabLayout>(R.id.tabs))
        // Main's EditorFragment put the first editor into the pager
        assertSame(main.notificationHelper.editor, main.findViewById<EditorPager>(R.id.editor_pager).getChildAt(0))
    }
}
