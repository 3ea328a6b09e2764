/*
 * Loads an AdMob banner when invoked with a restriction flag, and a true flag adds the AdMob
 * extras bundle to the request. The container is then shown while the ad view itself stays
 * invisible. Hiding is scheduled on the shared app scope: the reward view after 15 seconds and,
 * when showExtra is set, the ad and its container after one hour.
 */
package app.editor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import config.AppFlags
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import kotlinx.coroutines.launch

class AdBannerSetup(
    private val adView: AdView,
    private val container: ViewGroup,
    private val showExtra: Boolean,
) : (Boolean) -> Unit {

    override fun invoke(restricted: Boolean) {
        val adBuilder = AdRequest.Builder()
        if (restricted) {
            // Request non-personalized ads
            val extras = Bundle()
            extras.putString("npa", "1")
            adBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        adView.loadAd(adBuilder.build())

        // The ad starts invisible even though the container is shown; making it visible is left to
        // showAdDelayed, which is launched at the end.
        adView.visibility = View.INVISIBLE
        container.visibility = View.VISIBLE
        Math.random()
        JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
        JotaTextEditor.sPrefObufuscator!!.getLong("r", 0L)
        System.currentTimeMillis()

        val rewardView = container.findViewById<View>(R.id.banner_reward)
        rewardView.visibility = View.VISIBLE
        AppFlags.appScope.launch { HideViewDelayed(rewardView, 15000L).run() }

        if (showExtra) {
            // 3,600,000 ms is one hour. The ad and its container get the same delay so they
            // disappear together.
            val delayMillis = 3600000L
            AppFlags.appScope.launch { HideViewDelayed(adView, delayMillis).run() }
            AppFlags.appScope.launch { HideViewDelayed(container, delayMillis).run() }
        }

        AppFlags.appScope.launch { showAdDelayed(adView) }
    }
}
