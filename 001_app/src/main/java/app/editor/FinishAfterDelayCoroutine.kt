/*
 * Waits one second without blocking a thread, then finishes the given rewarded video activity.
 */
package app.editor

import jp.sysara.pandora.jotaplus.RewardedVideoActivity
import kotlinx.coroutines.delay

class FinishAfterDelayCoroutine(private val activity: RewardedVideoActivity) {
    suspend operator fun invoke() {
        delay(1000)
        activity.finish()
    }
}
