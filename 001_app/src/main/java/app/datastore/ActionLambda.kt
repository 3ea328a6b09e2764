/*
 * Bundles several unrelated one-argument callbacks into one class, picking the behaviour by kind
 * and casting target and the argument to what that kind expects. Kind 1 builds an ad request, 2
 * refreshes voice results, 3 shows a backup's details, 4 copies a throwable through a factory, and
 * any other kind cancels a token source.
 */
package app.datastore

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.editor.InterstitialAdCallback
import app.rescue.ShowBackupDetailLambda
import app.rescue.SnapshotModel
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.tasks.CancellationTokenSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.sysara.pandora.mushrooms.VoiceInputActivity
import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlin.jvm.internal.Lambda

class ActionLambda(val target: Any?, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * The throwable is ignored; completion of any kind just cancels the token source.
     */
    fun handleCompletion(e: Throwable?) {
        when (kind) {
            // Every kind treats target as a CancellationTokenSource.
            else -> (this.target as CancellationTokenSource).cancel()
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            1 -> {
                val nonPersonalized = p1 as Boolean
                val context = this.target as Context
                val builder = AdRequest.Builder()
                // Only a true argument adds the npa=1 extra under the AdMob adapter; false leaves
                // the request without extras.
                if (nonPersonalized) {
                    val bundle = Bundle()
                    bundle.putString("npa", "1")
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                }
                builder.build()
                InterstitialAdCallback()
                Unit
            }
            2 -> {
                val list = p1 as List<String>?
                if (list != null) {
                    val activity = this.target as VoiceInputActivity
                    val collection: Collection<String> = list
                    // A null or empty list leaves the previous results and the display untouched,
                    // so an empty result never wipes them.
                    if (!collection.isEmpty()) {
                        activity.results.clear()
                        activity.results.addAll(collection)
                        activity.updateResults()
                    }
                }
                Unit
            }
            3 -> {
                val info = p1 as SnapshotModel
                val activity = this.target as RescueCenterActivity
                val label = activity.displayName(info.file)
                val lastModified = info.file.lastModified()
                // Locale.US keeps digits and separators independent of the device locale; the
                // label then gets a newline, a space and this timestamp.
                val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                val text = label + "\n " + simpleDateFormat.format(Date(lastModified))
                // The detail is shown from a coroutine launched on the activity's lifecycleScope
                // rather than directly inside this callback.
                CoroutineUtils.launch(activity.lifecycleScope, null, { ShowBackupDetailLambda(activity, text, info, label).show() }, 3)
                Unit
            }
            4 -> {
                val th = p1 as Throwable
                val factory = this.target as (Throwable) -> Throwable
                // The copy is only kept when it carries the original message.
                runCatching {
                    val copy = factory(th)
                    // A copy whose message equals th.toString() also passes, e.g.
                    // IllegalStateException("x") with a copy carrying
                    // "java.lang.IllegalStateException: x"; anything else, or a factory exception,
                    // gives null.
                    if (th.message != copy.message && copy.message != th.toString()) null else copy
                }.getOrNull()
            }
            else -> {
                // Any unlisted kind goes through handleCompletion.
                handleCompletion(p1 as Throwable?)
                Unit
            }
        }
    }
}
