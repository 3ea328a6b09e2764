// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
// registry here serves: the members the app calls, with no ad network behind them. A banner is an
// empty view that shows nothing; nothing is loaded or paid.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.widget.FrameLayout

/** A banner slot. It stays empty: there is no ad server. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    /**
     * Does nothing, unlike the SDK, which requests an ad and reports the result to the view's
     * listener.
     */
    fun loadAd(request: AdRequest) {}
}

/** Banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /** The standard banner height (50 dp) at the given width. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize = AdSize(width, 50)
    }
}

/** An ad request: the network extras it was given. */
class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder {
            extras[adapterClass] = networkExtras
            return this
        }

        fun build(): AdRequest = AdRequest(HashMap(extras))
    }
}

/** Why an ad did not load. */
open class AdError(val code: Int, val message: String) {
    override fun toString(): String = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

/** Events of a full-screen ad; none happen, as no ad is ever shown. */
abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}
