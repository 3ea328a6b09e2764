/*
 * Runs ListUpdater inside coroutineScope, so start returns only once the list refresh has
 * finished.
 */
package app.rescue

import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import kotlinx.coroutines.coroutineScope

internal class ListLauncher(private val activity: RescueCenterActivity) {
    suspend fun start() {
        coroutineScope { ListUpdater(activity).update() }
    }
}
