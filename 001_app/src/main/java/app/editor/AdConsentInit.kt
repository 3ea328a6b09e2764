package app.editor

import android.view.ViewGroup
import com.google.ads.consent.ConsentInformation

/**
 * Initializes the ad consent.
 */
suspend fun adConsentInit(adViewGroup: ViewGroup, isNonPersonalizedAds: Boolean) {
    // Throws if AdManager.adView was not set before this call.
    val adView = AdManager.adView!!
    val context = adView.context
    val listener = ConsentResultListener(adView, adViewGroup, isNonPersonalizedAds)
    // The listener gets the banner, its container and the non-personalized flag.
    ConsentInformation.getInstance(context).requestConsentInfoUpdate(arrayOf("pub-0000000000000000"), listener)
}
