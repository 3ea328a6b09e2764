package app.rescue

import app.task.TaskRunner
import jp.sysara.pandora.rescuecenter.RescueCenterActivity

internal class ListLauncher(private val activity: RescueCenterActivity) {
    suspend fun start() {
        // ListUpdater catches its own exceptions, so a failed load does not propagate here.
        TaskRunner.run { ListUpdater(activity).update() }
    }
}
