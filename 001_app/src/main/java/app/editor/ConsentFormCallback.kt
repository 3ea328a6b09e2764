/*
 * Links the consent form to the About screen: a loaded form is shown through the shared
 * AdManager.consentForm, and closing it passes the answer on.
 */
package app.editor

import android.content.Context
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus

/**
 * Listener of the ad consent dialog (About screen): shows the form once it has loaded and
 * hands the user's "prefers ad-free" answer to [onResult].
 */
class ConsentFormCallback(
    private val context: Context,
    private val onResult: (Any) -> Any
) : ConsentFormListener() {
    override fun onConsentFormLoaded() {
        AdManager.consentForm?.show()
    }

    override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
        // A null answer is passed as false.
        onResult(userPrefersAdFree ?: false)
    }
}
