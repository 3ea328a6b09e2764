/*
 * Stores each loaded interstitial ad in the shared AdManager.interstitialAd slot, and clears that
 * slot to null when loading fails.
 */
package app.editor

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdCallback : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        AdManager.interstitialAd = ad
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdManager.interstitialAd = null
    }
}
