/*
 * Ends the rewarded-video screen after its ad, whether the ad was dismissed or failed to show.
 */
package app.editor

import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import jp.sysara.pandora.jotaplus.RewardedVideoActivity
import kotlinx.coroutines.launch

/**
 * Closes the rewarded-video screen once its ad is gone or could not be shown.
 */
class RewardedAdCallback(private val activity: RewardedVideoActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.lifecycleScope.launch { FinishAfterDelayCoroutine(activity)() }
    }

    /**
     * A failed show takes the same path as a dismissal: FinishAfterDelayCoroutine runs in the
     * activity's lifecycle scope, which cancels it if the activity is destroyed first.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.lifecycleScope.launch { FinishAfterDelayCoroutine(activity)() }
    }
}
