/*
 * Serves as three callbacks over one RemoteConfigHolder. then(Void) loads the fetched and
 * activated configs and combines both tasks. then(Task) handles a finished fetch by resetting the
 * fetched-config cache, replacing experiments and notifying rollout listeners. onComplete reads
 * two in-app review parameters into TextPositions. Each parameter is looked up first in the active
 * configs and then in the defaults, and JSON errors are swallowed.
 */
package app.editor

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import configstate.ConfigStateFactory
import configstore.ConfigFetchResult
import configstore.ConfigValues
import experiments.ExperimentException
import java.util.concurrent.Executor
import listeners.ConfigStateListener
import notifier.ListenerNotifier
import org.json.JSONException
import remoteconfig.ConfigException
import remoteconfig.RemoteConfigHolder
import taskutil.CombinedContinuation

class RemoteConfigListener(c:RemoteConfigHolder):OnCompleteListener<Any?>,SuccessContinuation<Void?, Any?>, Continuation<Any?, Any?>
{
    val remoteConfig:RemoteConfigHolder = c

    override fun onComplete(task: Task<Any?>) {
        val c = remoteConfig
        // Nothing is updated when the task failed, so TextPositions keeps its earlier values.
        if (task.isSuccessful) {
            val updated = task.result as Boolean?
            val configUpdateListener = c.configValues
            val value = configUpdateListener.activeConfigs.peek()
            var newValue:String? = null
            if (value != null) {
                try {
                    newValue = value.configs.getString("inappreview_stable")
                } catch (e: JSONException) {
                }
            }
            val FALSE_REGEX_SUSPEND = ConfigValues.FALSE_PATTERN
            val TRUE_REGEX_SUSPEND = ConfigValues.TRUE_PATTERN
            var `val` = false
            // Falls back to the default values when the active value is missing or not a boolean
            var found = false
            if (newValue != null) {
                if (TRUE_REGEX_SUSPEND.matcher(newValue).matches()) {
                    // Listeners are notified about the key only when the active value is used,
                    // never when the value comes from the defaults.
                    configUpdateListener.notifyListeners(configUpdateListener.activeConfigs.peek(),"inappreview_stable")
                    `val` = true
                    found = true
                } else if (FALSE_REGEX_SUSPEND.matcher(newValue).matches()) {
                    configUpdateListener.notifyListeners(configUpdateListener.activeConfigs.peek(),"inappreview_stable")
                    found = true
                }
            }
            // In the defaults, only a true match sets the flag. A false match, a non-boolean value
            // or a missing value all leave it false.
            if (!found) {
                val remoteValue = configUpdateListener.defaultConfigs.peek()
                var remoteStr: String? = null
                if (remoteValue != null) {
                    try {
                        remoteStr = remoteValue.configs.getString("inappreview_stable")
                    } catch (e: JSONException) {
                    }
                }
                if (remoteStr != null) {
                    if (TRUE_REGEX_SUSPEND.matcher(remoteStr).matches()) {
                        `val` = true
                    } else if (!FALSE_REGEX_SUSPEND.matcher(remoteStr).matches()) {
                        String.format("No value of type '%s' exists for parameter key '%s'.", "Boolean", "inappreview_stable")
                    }
                } else {
                    String.format("No value of type '%s' exists for parameter key '%s'.", "Boolean", "inappreview_stable")
                }
            }
            // dirty ends true only if the active value matches true, or if the active value is
            // unusable and the default matches true.
            TextPositions.dirty = `val`
            var delayMs:Long? = null
            val configUpdateListener2 = c.configValues
            val newValue2 = configUpdateListener2.activeConfigs.peek()
            if (newValue2 != null) {
                try {
                    // org.json's getLong also accepts numeric strings. An absent or non-numeric
                    // key throws JSONException and leaves delayMs null.
                    delayMs = newValue2.configs.getLong("inappreview_threshold")
                } catch (e: JSONException) {
                }
            }
            if (delayMs != null) {
                configUpdateListener2.notifyListeners(configUpdateListener2.activeConfigs.peek(),"inappreview_threshold")
            } else {
                val remoteVal = configUpdateListener2.defaultConfigs.peek()
                if (remoteVal != null) {
                    try {
                        delayMs = remoteVal.configs.getLong("inappreview_threshold")
                    } catch (e: JSONException) {
                    }
                }
                // With neither an active nor a default value, the threshold becomes 0.
                if (delayMs == null) {
                    String.format("No value of type '%s' exists for parameter key '%s'.", "Long", "inappreview_threshold")
                    delayMs = 0L
                }
            }
            // Example: the active set lacks the key and the default holds 5, so delayMs is 5 and
            // no listener is notified.
            TextPositions.delayMs = delayMs
        }

    }

    override fun then(p0: Void?): Task<Any?> {

        val c = remoteConfig
        // Both loads start before any waiting. whenAllComplete finishes even if one of them fails,
        // which leaves CombinedContinuation to inspect each task.
        val listRollout = c.fetchedConfigs.load()
        val handleFetch = c.activatedConfigs.load()
        return Tasks.whenAllComplete(listRollout, handleFetch).continueWithTask(
            c.executor, CombinedContinuation(c,listRollout, handleFetch, 5)
        )
    }

    override fun then(p0: Task<Any?>): Any? {
        val c = remoteConfig

        var success = false
        if (p0.isSuccessful) {
            val rolloutsState = c.fetchedConfigs
            // The cached task is reset to a completed null result under the state's own lock, and
            // then its storage is cleared.
            synchronized(rolloutsState) { rolloutsState.cachedTask = Tasks.forResult(null) }
            rolloutsState.storage.clear()
            val fetchResponse = p0.result as ConfigFetchResult?
            if (fetchResponse != null) {
                val newConfigs = fetchResponse.experiments
                val handler = c.experimentHandler
                if (handler != null) {
                    // Parse failures are ignored and do not fail the continuation.
                    try {
                        handler.replaceAll(RemoteConfigHolder.toExperimentMaps(newConfigs))
                    } catch (e: JSONException) {
                    } catch (e: ExperimentException) {
                    }
                }
                val rogClient = c.rolloutHandler
                try {
                    // Every listener in k gets the same created state, each posted on executor j.
                    // A ConfigException here skips notifying all of them.
                    val clonedConfigs = (rogClient.i as ConfigStateFactory).create(fetchResponse)
                    for (listener in rogClient.k as Set<ConfigStateListener>) {
                        (rogClient.j as Executor).execute(ListenerNotifier(listener, clonedConfigs, 1))
                    }
                } catch (e: ConfigException) {
                }
            }
            success = true
        }
        return success
    }
}
