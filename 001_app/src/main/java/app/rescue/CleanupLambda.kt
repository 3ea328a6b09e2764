package app.rescue

import g6.q0_2

import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import jp.sysara.pandora.text.CoroutineUtils

/**
 * Cleanup operation — runs [DeleteOldBackupsAction] on the dispatcher [q0_2.b].
 */
class CleanupLambda(
    private val activity: RescueCenterActivity,
    private val deleteThreshold: Long
) {
    /**
     * The deletion runs on q0_2.b, not the caller's dispatcher; the result is the deleted list or
     * null.
     */
    suspend fun cleanup(): Any? = CoroutineUtils.withDispatcher(q0_2.b) {
        DeleteOldBackupsAction(activity, deleteThreshold).deleteOldBackups()
    }
}
