package app.rescue

import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import kotlinx.coroutines.coroutineScope

/**
 * Coroutine wrapper that runs [CleanupLambda], then refreshes the file list.
 */
class CleanupAndRefreshLambda(
    private val activity: RescueCenterActivity,
    private val deleteThreshold: Long
) {
    suspend fun cleanupAndRefresh() {
        coroutineScope { CleanupLambda(activity, deleteThreshold).cleanup() }
        // The refresh comes after the cleanup call; the list of deleted files is not used.
        activity.refreshList()
    }
}
