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
        // Fails at once on the calling thread, unlike the SDK, which asks its server and can
        // report a consent status.
        listener.onFailedToUpdateConsentInfo("No consent server (stand-in)")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = ConsentInformation(context.applicationContext ?: context)
    }
}

/** Callbacks of the consent dialog. */
abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
    open fun onConsentFormError(reason: String?) {}
}

/** The consent dialog; the stand-in never shows one: loading it always fails. */
class ConsentForm private constructor(private val listener: ConsentFormListener?) {

    fun load() {
        // Always reports an error, unlike the SDK, which loads a web form that show then displays.
        listener?.onConsentFormError("No consent server (stand-in)")
    }

    fun show() {}

    class Builder(val context: Context, val privacyUrl: java.net.URL) {
        private var listener: ConsentFormListener? = null
        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = this
        fun withNonPersonalizedAdsOption() = this
        fun withAdFreeOption() = this
        fun build() = ConsentForm(listener)
    }
}
