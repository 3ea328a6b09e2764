// Kept out of the build: library internals merged into ActionCallback (event database, billing,
// task and remote-config callbacks), nothing in the app constructs those kinds; the app's
// preference-change kinds 10-12 live in ActionCallback.kt. Verbatim first-commit lines.
package app.settings

import android.net.Uri
import androidx.browser.trusted.a_2
import androidx.emoji2.text.s_2
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.backup.DeleteExternalFontAction
import app.backup.LicenseManager
import app.billing.BillingEventFactory
import app.callbacks.ActionLambda
import androidx.appcompat.app.AlertDialog
import app.common.PurchaseRestorer
import app.datastore.DispatchLambda
import app.dispatch.TaskDispatcher
import app.editor.ReviewPrompter
import app.editor.ToolbarPresetListener
import app.events.EventDataHolder
import app.events.EventRecord
import app.fetch.FetchErrorResult
import app.fetch.FetchThrottledException
import app.filepicker.contract.OpenDocumentParams
import app.fragment.FragmentScopes
import app.lifecycle.LifecycleCallback
import app.payload.PayloadErrorCode
import app.prefs.PreferenceChangeListener
import app.prefs.PreferenceEvent
import app.prefs.PreferenceUtils
import app.remote.FetchSettingsStore
import app.remote.HttpFetcher
import app.remote.RemoteConfigFetcher
import app.rescue.DialogClickListener
import app.retry.RetryRunnable
import app.storage.EventDatabase
import app.storage.StorageManager2
import app.tasks.ExecutorHolder
import app.tasks.TaskListenerHolder
import app.tasks.TaskResultListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.f_2
import com.android.billingclient.api.j_2
import com.android.billingclient.api.p_2
import com.android.billingclient.api.r_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.c_2
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.FilePreferenceFragment
import jp.sysara.pandora.settings.FontPreferenceFragment
import jp.sysara.pandora.text.CoroutineUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date

/**
 * One object serves several callback interfaces; `kind` picks the branch each callback runs, and
 * `first`/`second` are cast to that branch's types, so a pair built for the wrong kind fails with
 * a ClassCastException.
 */
class ActionCallbackInternals(
    val kind: Int,
    val first: Any,
    val second: Any
) : LifecycleCallback, PreferenceChangeListener, Preference.OnPreferenceChangeListener, j_2,
    Continuation<Any?, Any?>, TaskResultListener {
    /**
     * Kind 1 deletes events by id from the event store. Every other kind records one EventRecord
     * per map entry in the metrics store. In both, first must be an EventDataHolder, and the store
     * it holds is cast to EventDatabase.
     */
    override fun execute(): Any? {
        when (kind) {
            1 -> {
                val dataHolder = first as EventDataHolder
                val ids = second as Iterable<Long>
                val db = dataHolder.eventStore as EventDatabase
                // With no ids, the database is not opened and no statement runs.
                if (ids.iterator().hasNext()) {
                    // Example: ids [3, 7] become a single DELETE covering both rows through
                    // EventDatabase.toInClause. The statement runs once, and the number of deleted
                    // rows is not read.
                    val inVal = EventDatabase.toInClause(ids)
                    db.openDatabase().compileStatement("DELETE FROM events WHERE _id in $inVal").execute()
                }
            }
            else -> {
                val dataHolder = first as EventDataHolder
                // Example: {"a" to 2} records EventRecord("a", 2L,
                // PayloadErrorCode.INVALID_PAYLOD). Records follow the map's iteration order, and
                // an empty map records nothing.
                val idToTypeMap = second as Map<String, Int?>
                // Every value must be non-null; `!!` throws on a null type.
                for (entry in idToTypeMap.entries) {
                    (dataHolder.metricsStore as EventDatabase)
                        .record(EventRecord(entry.key, entry.value!!.toLong(), PayloadErrorCode.INVALID_PAYLOD))
                }
            }
        }
        // execute yields null for every kind, because its work is only the database side effect.
        return null
    }

    /**
     * Kind 7 runs a stored action when any purchase in list contains one of the wanted product
     * ids. Every other kind, for each purchase containing sku, builds acknowledgement params from
     * its token and submits them through the restorer's billing client. Both do nothing unless
     * billingResult.a is 0.
     */
    override fun b(billingResult: f_2, list: List<Purchase>) {
        when (kind) {
            7 -> {
                // second must be a no-argument function. Each entry of purchase.a() is cast to
                // String, so a non-String entry throws ClassCastException.
                val productIds = first as List<String>
                val action = second as (() -> Unit)
                // Any result code other than 0 ignores the purchase list.
                if (billingResult.a == 0) {
                    for (purchase in list) {
                        val pids = purchase.a()
                        for (pid in pids) {
                            // The action runs at most once, for the first purchase holding any
                            // wanted product id.
                            if (productIds.contains(pid as String)) {
                                action.invoke()
                                return
                            }
                        }
                    }
                }
            }
            else -> {
                // An empty list, or one with no purchase containing sku, submits nothing.
                val restorer = first as PurchaseRestorer
                val sku = second as String
                if (billingResult.a == 0) {
                    for (purchase in list) {
                        val products = purchase.a()
                        if (!products.isEmpty()) {
                            for (pid in products) {
                                if (pid == sku) {
                                    // Reads "token" and falls back to "purchaseToken" when that
                                    // key is absent.
                                    val purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"))
                                    require(purchaseToken != null) { "Purchase token must be set" }
                                    val acknowledgePurchaseParams = a_2(1, 0)
                                    // Example: purchase.c holding {"purchaseToken": "t1"} but no
                                    // "token" yields "t1", which is stored in
                                    // acknowledgePurchaseParams.b before the client is checked.
                                    acknowledgePurchaseParams.b = purchaseToken
                                    val bc = restorer.billingClient
                                    // The same DispatchLambda(4) instance serves as the response
                                    // listener of both the submitted request and its
                                    // RetryRunnable.
                                    val responseListener = DispatchLambda(4)
                                    // When this check fails, the error is logged with code 2 and
                                    // reported to the listener, and no request is submitted.
                                    if (!bc.a()) {
                                        val errorResult = r_2.j
                                        bc.f.o(BillingEventFactory.create(2, 4, errorResult))
                                        DispatchLambda.notifyResult(errorResult, acknowledgePurchaseParams.b())
                                        // Like the break further down, this leaves only the
                                        // product loop, so each later purchase containing sku
                                        // repeats the same check.
                                        break
                                    }
                                    // A null return is treated as failure. It is logged with code
                                    // 25 and reported to the listener.
                                    if (bc.h(
                                            p_2(bc, acknowledgePurchaseParams, responseListener, 4),
                                            30000L,
                                            RetryRunnable(bc, responseListener, acknowledgePurchaseParams, 8, 0),
                                            bc.d()
                                        ) == null
                                    ) {
                                        val errorResult = bc.f()
                                        bc.f.o(BillingEventFactory.create(25, 4, errorResult))
                                        DispatchLambda.notifyResult(errorResult, acknowledgePurchaseParams.b())
                                    }
                                    // This break leaves only the product loop, so a later purchase
                                    // carrying the same sku is acknowledged as well.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every kind takes the same branch: first must be a c_2 and second a ReviewPrompter. When
     * task.h() is true, task.f() is cast to ReviewInfo and passed with the prompter's activity to
     * manager.a. The DispatchLambda(5) listener, run on ExecutorHolder.executor, is added to
     * flow.c before flow.c() is called. Otherwise the branch only calls task.e() and adds no
     * listener.
     */
    override fun onComplete(task: s_2) {
        when (kind) {
            else -> {
                val manager = first as c_2
                val reviewPrompter = second as ReviewPrompter
                if (task.h()) {
                    val info = task.f() as ReviewInfo
                    val flow = manager.a(reviewPrompter.activity, info)
                    val listener = DispatchLambda(5)
                    val executor = ExecutorHolder.executor
                    (flow.c as TaskDispatcher).add(TaskListenerHolder(executor, listener))
                    flow.c()
                } else {
                    task.e()
                }
            }
        }
    }

    /**
     * `first` is notified before `second`; if the first throws, the second is skipped.
     */
    override fun onEvent(event: PreferenceEvent) = run {
        (first as PreferenceChangeListener).onEvent(event)
        (second as PreferenceChangeListener).onEvent(event)
    }

    /**
     * The Boolean result follows Preference.OnPreferenceChangeListener: true lets the preference
     * store newValue, and false keeps the old value. Kind 10 guards a storage switch, kind 11 a
     * font list, and every other kind the list tied to ruby toolbar items.
     */
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?
    ): Boolean = when (kind) {
        10 -> {
            // newValue must be a non-null Boolean here, or the cast in the next call throws.
            val pref = first as FilePreferenceFragment
            val spUseCloudStorage = second as SwitchPreferenceCompat
            // Runs before the check below, so it sees `false` even when false is then returned.
            pref.updateStorageState(newValue as Boolean)
            if (newValue == false) {
                val licenseManager = pref.settingsLazy.value as LicenseManager
                // onSuccess wraps the switch with ActionLambda kind 12 and is used only when the
                // dialog is shown.
                val onSuccess = ActionLambda(spUseCloudStorage, 12)
                val launcher = pref.openTreeLauncher
                val context = licenseManager.context
                context.contentResolver
                // Mode 0 is MODE_PRIVATE. Uri.parse returns non-null for any non-null string, so
                // only the presence of a saved URI is tested.
                val storageUri = context.getSharedPreferences("storage", 0).getString("storage_uri", null)
                if ((if (storageUri != null) Uri.parse(storageUri) else null) != null) {
                    // Example: a "storage" file holding any storage_uri string, such as the one
                    // ResultCallback kind 4 writes, lets the switch turn off at once.
                    true
                } else {
                    val builder = AlertDialog.Builder(licenseManager.context)
                    builder.setIcon(R.mipmap.icon)
                    builder.setTitle(R.string.app_name)
                    builder.setMessage(R.string.msg_request_folder_permission_r_or_later)
                    // The dialog cannot be dismissed without OK, which hands off to the tree
                    // launcher.
                    builder.setCancelable(false)
                    builder.setPositiveButton(
                        R.string.label_ok,
                        DialogClickListener(launcher, licenseManager, onSuccess, 1)
                    )
                    builder.show()
                    // false rejects the change for now. Only the dialog's OK continues, handing
                    // the tree launcher, licenseManager and onSuccess to DialogClickListener kind
                    // 1.
                    false
                }
            } else {
                // Switching on is always accepted without any check.
                true
            }
        }
        11 -> {
            val pref = first as FontPreferenceFragment
            val lp = second as ListPreference
            // For "EXTERNAL" the value is applied later through ResultCallback with the picked
            // font. Any other value removes the external font in the background and is applied at
            // once.
            if ("EXTERNAL" == newValue) {
                CoroutineUtils.launchForResult(pref.fontPickerLauncher, OpenDocumentParams(), ResultCallback(4, pref, lp))
            } else {
                CoroutineUtils.launch(FragmentScopes.scopeOf(pref), null, DeleteExternalFontAction(pref, null), 3)
                PreferenceUtils.applyValue(lp, newValue, "")
            }

            // Both branches return true, so the preference stores newValue even while the
            // "EXTERNAL" picker is still open.
            true
        }
        else -> {
            // first must be a FragmentActivity and second a ListPreference.
            val activity = first as FragmentActivity
            val lp = second as ListPreference
            val rubyItems = StorageManager2.getToolbarItems(activity)
            var hasRuby = false
            // Only an exact "RUBY:" entry counts.
            for (ri in rubyItems) {
                if (ri == "RUBY:") {
                    hasRuby = true
                    break
                }
            }
            // Example: items ["COPY:", "RUBY"] have no exact match, so the question dialog is
            // shown. ["RUBY:", "SHARE:"] skips it.
            if (!hasRuby) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.label_ruby)
                builder.setMessage(R.string.question_toolbar_for_ruby)
                // Yes hands the current items and the activity to ToolbarPresetListener kind 0. No
                // only closes the dialog.
                builder.setPositiveButton(R.string.label_yes, ToolbarPresetListener(rubyItems, activity, 0))
                builder.setNegativeButton(R.string.label_no, null)
                builder.show()
            }
            // Applied whatever the answer, and before it, since show() does not wait for the
            // dialog.
            PreferenceUtils.applyValue(lp, newValue, "")
            true
        }
    }

    /**
     * Kind 4 forwards to fetchIfNeeded, kind 5 records the outcome of a fetch, and every other
     * kind handles the HTTP response of a finished connection task.
     */
    override fun then(task: Task<Any?>): Any? = when (kind) {
        4 -> {
            val cf = first as RemoteConfigFetcher
            val defaultConfigsFromResource = second as Map<String, String?>
            // The task and the resource defaults are passed on unchanged, and fetchIfNeeded's
            // return value becomes this continuation's result.
            cf.fetchIfNeeded(0L, task, defaultConfigsFromResource)
        }
        5 -> {
            val cf = first as RemoteConfigFetcher
            val fetchTime = second as Date
            if (task.isSuccessful) {
                val settings = cf.settingsStore
                // The write is made under `settings.lock`. A status of -1 is stored together with
                // the fetch time.
                synchronized(settings.lock) {
                    settings.prefs.edit()
                        .putInt("last_fetch_status", -1)
                        .putLong("last_fetch_time_in_millis", fetchTime.time)
                        .apply()
                }
            } else {
                val error = task.exception
                // A failed task with a null exception changes no stored state.
                if (error != null) {
                    if (error is FetchThrottledException) {
                        cf.settingsStore.markThrottled()
                    } else {
                        cf.settingsStore.markFailure()
                    }
                }
            }
            // The incoming task is passed on unchanged, so the chain sees the same result or
            // failure.
            task
        }
        else -> {
            // first must be an HttpFetcher, and second a Task whose result is an
            // HttpURLConnection.
            val fetcher = first as HttpFetcher
            val networkTask = second as Task<*>
            // conn and resultCode are declared outside try so that the finally block can
            // disconnect and classify the outcome on every path.
            var resultCode: Int? = null
            var conn: HttpURLConnection? = null
            try {
                // A failed network task is turned into an IOException so it takes the same
                // catch/finally path as a broken connection, with `resultCode` left null.
                if (!networkTask.isSuccessful) {
                    throw IOException(networkTask.exception)
                }
                // Set only once the connection task succeeded, but the finally block clears it on
                // every path.
                fetcher.setFetching(true)
                // Only IOException is caught. A result that is not a connection fails this cast
                // with ClassCastException, which still runs the finally block and then propagates.
                conn = networkTask.result as HttpURLConnection
                resultCode = conn.responseCode
                // Only a 200 reaches parseResponse. Before the body is parsed and dispatched,
                // fetcher.status is set under the fetcher's own lock and the stored backoff is
                // reset.
                if (resultCode == 200) {
                    synchronized(fetcher) { fetcher.status = 8 }
                    fetcher.metadataStore.setBackoff(0, FetchSettingsStore.RESET_VALUE)
                    fetcher.parseResponse(conn).dispatch()
                }
            } catch (e: IOException) {
                // a failed fetch is reported below
            } finally {
                // Runs on every path, including when conn is still null after a failed network
                // task.
                HttpFetcher.disconnect(conn)
                fetcher.setFetching(false)
                // No response code at all (failed network task or an IOException before
                // `responseCode` was read) is treated the same as a back-off status.
                val backoff = resultCode == null || HttpFetcher.isBackoffStatus(resultCode)
                if (backoff) {
                    fetcher.updateBackoff(Date(fetcher.clock.currentTimeMillis()))
                }
                // Both 200 and back-off end as done; any other code goes to the failure path.
                if (backoff || resultCode == 200) {
                    fetcher.markFetchDone()
                } else {
                    val errMsg = String.format(
                        "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                        resultCode
                    )
                    // `conn` is non-null here because `resultCode` is only set after `conn` is
                    // assigned. `resultCode!!` holds for the same reason: a null code always takes
                    // the back-off branch.
                    val detail = if (resultCode == 403) HttpFetcher.readErrorMessage(conn!!.errorStream) else errMsg
                    FetchErrorResult(resultCode!!, detail, 0)
                    fetcher.markFetchFailed()
                }
            }
            // Always yields a completed task with a null result; the outcome lives only in the
            // fetcher's state.
            Tasks.forResult(null)
        }
    }
}
