/*
 * Hands the consent status to AdBannerSetup as one flag, together with the adView, container and
 * showExtra given at construction; a failed lookup builds nothing.
 */
package app.editor

import android.view.ViewGroup
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView

/**
 * Sets the banner up once the consent status is known; without it no banner is set up.
 */
class ConsentResultListener(
    private val adView: AdView,
    private val container: ViewGroup,
    private val showExtra: Boolean,
) : ConsentInfoUpdateListener {
    /**
     * Passes false only for PERSONALIZED; NON_PERSONALIZED and UNKNOWN both pass true.
     */
    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        // Only an explicit PERSONALIZED answer allows personalized ads.
        AdBannerSetup(adView, container, showExtra)(consentStatus != ConsentStatus.PERSONALIZED)
    }

    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
    }
}
