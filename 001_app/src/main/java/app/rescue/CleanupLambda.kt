package app.rescue

import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

/**
 * Cleanup operation — runs [DeleteOldBackupsAction] on the dispatcher [Dispatchers.IO].
 */
class CleanupLambda(
    private val activity: RescueCenterActivity,
    private val deleteThreshold: Long
) {
    /**
     * The deletion runs on Dispatchers.IO, not the caller's dispatcher; the result is the deleted list or
     * null.
     */
    suspend fun cleanup(): Any? = CoroutineUtils.withContext(Dispatchers.IO) {
        DeleteOldBackupsAction(activity, deleteThreshold).deleteOldBackups()
    }
}
