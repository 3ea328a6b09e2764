/*
 * Suspends fifteen seconds, then shows the ad; cancellation during the delay leaves it hidden.
 */
package app.editor

import android.view.View
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.delay

suspend fun showAdDelayed(adView: AdView) {
    delay(15000L); adView.visibility = View.VISIBLE
}
