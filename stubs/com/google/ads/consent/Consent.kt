// Stand-in for Google's ad consent SDK (com.google.android.ads.consent:consent-library), an ad
// service that is not rebuilt here. No consent server is reached: every consent info request fails.
package com.google.ads.consent

import android.content.Context

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor(val context: Context) {

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        listener.onFailedToUpdateConsentInfo("No consent server (stand-in)")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = ConsentInformation(context.applicationContext ?: context)
    }
}

/** The consent dialog; the stand-in never shows one. */
class ConsentForm
