package app.datastore

import android.content.Context
import android.os.Bundle
import app.editor.InterstitialAdCallback
import app.rescue.ShowBackupDetailLambda
import app.rescue.SnapshotModel
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.tasks.CancellationTokenSource
import app.datastore.j_2
import app.datastore.m0_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.sysara.pandora.mushrooms.VoiceInputActivity
import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlin.jvm.internal.Lambda

/**
 * Behaviour is chosen by kind; target must be the type each branch casts it to, or the cast throws
 * ClassCastException.
 */
class ActionLambda(val target: Any?, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    fun handleCompletion(e: Throwable?) {
        when (kind) {
            0 -> {
                // A failure is published as j_2 before the cleanup below; a null cause skips only
                // this step.
                if (e != null) {
                    (this.target as m0_2).g.c(j_2(e))
                }
                val key = m0_2.k
                val dataStore = this.target as m0_2
                // The entry for this file path is removed from the shared m0_2.j under the m0_2.k
                // lock on every completion, failed or not.
                synchronized(key) {
                    m0_2.j.remove(dataStore.d().absolutePath)
                }
            }
            // Every kind other than 0 and 5 treats target as a CancellationTokenSource.
            5 -> (this.target as p6.i_2).b()
            else -> (this.target as CancellationTokenSource).cancel()
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                handleCompletion(p1 as Throwable?)
                Unit
            }
            1 -> {
                val nonPersonalized = p1 as Boolean
                val context = this.target as Context
                val builder = AdRequest.Builder()
                if (nonPersonalized) {
                    val bundle = Bundle()
                    // "npa" = "1" is the AdMob network extra that requests non-personalized ads.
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
                    // An empty list leaves the previous results on screen.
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
                // Locale.US keeps ASCII digits and the fixed pattern whatever the device locale.
                val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                val text = com.google.android.material.datepicker.e_2.n(label, "\n ", simpleDateFormat.format(Date(lastModified)))
                CoroutineUtils.launch(s3.b_2.F(activity), null, ShowBackupDetailLambda(activity, text, info, label, null), 3)
                Unit
            }
            4 -> {
                val th = p1 as Throwable
                val factory = this.target as (Throwable) -> Throwable
                // The copy is only kept when it carries the original message.
                runCatching {
                    // If the factory throws, the result is null. A copy whose message equals
                    // th.toString() is also kept.
                    val copy = factory(th)
                    if (th.message != copy.message && copy.message != th.toString()) null else copy
                }.getOrNull()
            }
            else -> {
                // Kind 5 and any unlisted kind go through handleCompletion, which picks the path
                // by kind.
                handleCompletion(p1 as Throwable?)
                Unit
            }
        }
    }
}
