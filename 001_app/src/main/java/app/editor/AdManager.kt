/*
 * Builds an anchored adaptive banner ad sized to the width available to the activity and attaches
 * it to the activity's ad placeholder layout. After the view is added, consent setup runs in the
 * app-wide coroutine scope. The singleton holds the banner, interstitial and consent form in
 * mutable fields, so any caller sees the most recently created instances.
 */
package app.editor

import android.app.Activity
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowMetrics
import com.google.ads.consent.ConsentForm
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import jp.sysara.pandora.jota.plus.R
import config.AppFlags
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
object AdManager {
    var interstitialAd: InterstitialAd? = null

    var adView: AdView? = null
    var consentForm: ConsentForm? = null

    fun loadBannerAd(reload: Boolean, activity: Activity) {
        // On Android N and later, no banner is built while the activity is in multi-window mode.
        val isActivable = if (AppFlags.isAndroidN) {
            !activity.isInMultiWindowMode
        } else {
            true
        }
        if (isActivable) {

            val adLayout = activity.findViewById<ViewGroup>(R.id.adLayout)
            val adLayoutParent = activity.findViewById<ViewGroup>(R.id.adPlaceHolder)

            val adViewTmp = AdView(activity)
            adViewTmp.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            val metrics = DisplayMetrics()
            val dpWidth: Pair<Float, Float>
            if (AppFlags.isAndroidR) {
                val wm: WindowMetrics = activity.windowManager.currentWindowMetrics
                // System bar insets are subtracted so the width covers only the usable window
                // area.
                val insets = wm.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                val widthPixels = wm.bounds.width() - insets.left - insets.right
                // The pair holds the width in pixels and the pixels-per-dp factor; for example,
                // 420 dpi gives 420 / 160 = 2.625.
                dpWidth = Pair(
                    widthPixels.toFloat(),
                    activity.resources.configuration.densityDpi / 160f
                )
            } else {
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.getMetrics(metrics)

                dpWidth = Pair(
                    metrics.widthPixels.toFloat(),
                    activity.resources.configuration.densityDpi / 160f
                )
            }


            val adSize: AdSize
            var adWidthPixels = 0.0f
            if (adLayoutParent != null) {
                adWidthPixels = adLayoutParent.width.toFloat()
            }
            // Falls back to the window width when the placeholder is missing or not yet laid out
            // and so reports zero width.
            if (adWidthPixels == 0.0f) {
                adWidthPixels = dpWidth.first
            }

            // Converts pixels to dp for the ad size API; for example, 1080 px / 2.625 gives 411
            // dp.
            val adWidth = (adWidthPixels / dpWidth.second).toInt()

            adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)

            adViewTmp.adSize = adSize

            // Stored before it is attached, replacing any earlier banner reference.
            adView = adViewTmp

            adLayoutParent.addView(adViewTmp)

            // Consent initialization is launched only after the banner is in the layout.
            AppFlags.appScope.launch { adConsentInit(adLayout, reload) }
        }
    }
}
