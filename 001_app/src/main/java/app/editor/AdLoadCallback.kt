/*
 * Handles a finished interstitial ad load. On success it attaches a full-screen callback and shows
 * the ad over the activity. It then records the show time and flips a stored flag; a failed load
 * changes nothing.
 */
package app.editor

import androidx.preference.PreferenceManager
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.RewardedVideoActivity

class AdLoadCallback(val activity: RewardedVideoActivity) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(p0: LoadAdError) {
        p0.toString()
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        ad.setFullScreenContentCallback(RewardedAdCallback(activity))
        ad.show(activity)

        val eventValue = "r"
        val pref = JotaTextEditor.sPrefObufuscator
        // The show time is saved under key "r" only when the shared store exists; otherwise that
        // step is skipped.
        if (pref != null) {
            pref.putLong(eventValue, System.currentTimeMillis())
            pref.commitEdits()
        }

        val pref2 = PreferenceManager.getDefaultSharedPreferences(activity)
        val flg = pref2.getBoolean("reward_given", false)
        // The flag is inverted rather than set, so two loads in a row leave it where it started.
        pref2.edit().putBoolean("reward_given", !flg).apply()
    }
}
