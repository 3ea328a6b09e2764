package app.editor

import android.view.ViewGroup
import com.google.ads.consent.ConsentInformation

/**
 * Initializes the ad consent.
 */
suspend fun adConsentInit(adViewGroup: ViewGroup, isNonPersonalizedAds: Boolean) {
    // Throws if AdBannerHolder.adView was not set before this call.
    val adView = AdBannerHolder.adView!!
    val context = adView.context
    val listener = ConsentResultListener(adView, adViewGroup, isNonPersonalizedAds)
    ConsentInformation.getInstance(context)
    arrayOf("pub-0000000000000000")
    // The listener gets the banner, its container and the non-personalized flag.
    ConsentInfoRequest(context, true, listener)
}
