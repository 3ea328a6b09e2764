/*
 * Waits one second inside a coroutine, then moves focus to the side menu view if the drawer layout
 * contains one.
 */
package app.editor

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import jp.sysara.pandora.jota.plus.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SideMenuFocusTask(
    private val drawerLayout: DrawerLayout
) {
    suspend fun CoroutineScope.runTask() {
        delay(1000)
        drawerLayout.findViewById<View?>(R.id.sidemenu)?.requestFocus()
    }
}
