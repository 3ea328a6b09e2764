// Kept out of the build: library internals merged into TaskDispatcher (Firebase component
// registrars, event-database cursors, billing and remote-config callbacks); nothing in the app calls
// them. The app part, the Rescue Center switch g(), is in TaskDispatcher.kt. Lines kept verbatim.
package app.dispatch.internals

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import androidx.appcompat.widget.l4_2
import androidx.emoji2.text.s_2
import androidx.preference.Preference
import app.callback.ListActionCallback
import app.components.ContainerListener
import app.components.InstanceFactory
import app.concurrent.DefaultExecutor
import app.config.ConfigActivation
import app.config.ConfigFetchResult
import app.contexts.ContextFactory
import app.encoding.EventEncoding
import app.errors.StorageTimeoutException
import app.events.PreferenceEvent
import app.events.PreferenceEventHandler
import app.functions.ValueMapper
import app.helpers.CoroutineHelpers
import app.rescue.SparseCache
import app.storage.DialogActionListener
import app.storage.EventDatabase
import app.tasks.TaskResultListener
import app.transport.EventTransformer
import app.transport.TransportCallback
import app.version.CompatDelegate
import app.version.LibraryVersion
import app.version.LibraryVersionsInfo
import app.version.RegistrarProcessor
import com.android.billingclient.api.f_2
import com.android.billingclient.api.k_2
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import java.nio.charset.Charset
import java.util.ArrayList

/** Shared callback object; [type] selects which body each callback runs. */
class TaskDispatcher(val type: Int): EventTransformer, DialogActionListener, ValueMapper, RegistrarProcessor, ContainerListener, PreferenceEventHandler, TransportCallback, SuccessContinuation<Any?, Any?>, k_2, TaskResultListener, Preference.OnPreferenceChangeListener, androidx.activity.result.b_2, InstanceFactory {

    /**
     * Returns the registrar's own component list unchanged.
     */
    override fun processRegistrar(activeContainer: ComponentRegistrar): List<*> {return activeContainer.components}

    /**
     * type picks both the body and the argument type. Types without their own branch, such as 0
     * and 1, treat the argument as a ListActionCallback and return its encoding as UTF-8 bytes.
     * Types 2 and 6 work as a pair: the type-2 query's cursor goes to tryWithCursor with a
     * TaskDispatcher(6), which turns its rows into contexts.
     */
    override fun apply(activeCrashlytics: Any?): Any? = when (type) {
        // Lists each transport context that still has at least one event; DISTINCT keeps a context
        // with many events to one row.
        2 -> EventDatabase.tryWithCursor(
            (activeCrashlytics as SQLiteDatabase).rawQuery(
                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                arrayOf<String>(),
            ),
            TaskDispatcher(6),
        )

        // The caught throwable becomes the cause, so the original failure stays in the stack
        // trace.
        3 -> throw StorageTimeoutException("Timed out while trying to open db.", activeCrashlytics as Throwable)
        // An empty cursor yields 0L, not null, so callers always get a number.
        4 -> { val cursor = activeCrashlytics as Cursor; if (cursor.moveToNext()) cursor.getLong(0) else 0L }
        // Types 3 and 5 never return: both wrap the argument in StorageTimeoutException and differ
        // only in the message.
        5 -> throw StorageTimeoutException("Timed out while trying to acquire the lock.", activeCrashlytics as Throwable)
        // Column order follows the type-2 query: 1 backend name, 2 priority, 3 Base64 extras. A
        // null extras column stays null instead of being decoded.
        6 -> run { val cursor = activeCrashlytics as Cursor; val list = ArrayList<Any?>(); while (cursor.moveToNext()) { val c = ContextFactory.newBuilder(); c.setBackendName(cursor.getString(1)); c.setPriority(CoroutineHelpers.toPriority(cursor.getInt(2))); val string = cursor.getString(3); c.extras = if (string == null) null else Base64.decode(string, 0); list.add(c.build()) }; list }
        // True when the cursor has any row, without moving it.
        7 -> (activeCrashlytics as Cursor).count > 0
        // Unlike type 7, this advances the cursor by one row, so repeated calls walk it; the
        // result tells whether that row exists.
        8 -> (activeCrashlytics as Cursor).moveToNext()
        // Unlike type 4, an empty cursor yields null here.
        9 -> { val cursor = activeCrashlytics as Cursor; if (cursor.moveToNext()) cursor.getLong(0) else null }
        // Joins every blob in row order, e.g. blobs of 3 and 5 bytes give one 8-byte array. The
        // total is summed first so the result is allocated once.
        10 -> { val cursor = activeCrashlytics as Cursor; val list = ArrayList<ByteArray>(); var size = 0; while (cursor.moveToNext()) { val blob = cursor.getBlob(0); list.add(blob); size += blob.size }; val result = ByteArray(size); var offset = 0; for (i in list.indices) { val bytes = list[i]; System.arraycopy(bytes, 0, result, offset, bytes.size); offset += bytes.size }; result }
        else -> run { val callback = activeCrashlytics as ListActionCallback; EventEncoding.ENCODER.encode(callback).toByteArray(Charset.forName("UTF-8")) }
    }

    /**
     * This callback and the next drop their arguments, so these events end here.
     */
    override fun c(prefs: Any?){}

    override fun a(result: f_2, list: List<*>?){}

    /**
     * A value that is not a Boolean leaves the cache flag unchanged.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // This listener runs before the preference stores the new value, so SparseCache.enabled
        // changes first.
        if (newValue is Boolean) {
            SparseCache.enabled = newValue
        }
        // Returning true lets the preference keep the new value in every case.
        return true
    }

    /**
     * Both branches only check the task's result type; the returned task always completes with
     * null.
     */
    override fun then(task: Any?): Task<Any?> = when (type) {
        // Type 0 expects a ConfigFetchResult and every other type a ConfigActivation; e.g.
        // TaskDispatcher(0) given a ConfigActivation throws ClassCastException instead of
        // returning a task.
        0 -> { 
            task as ConfigFetchResult
            // Tasks.forResult gives a task that is already complete, so a continuation chained on
            // it doesn't wait.
            Tasks.forResult<Any?>(null)
        }
        else -> {
            task as ConfigActivation
            Tasks.forResult<Any?>(null)
        }
    }

    /**
     * Only types 1 to 4 ignore container. Any type above 12, and any negative one, falls to
     * FirebaseSessionsRegistrar.a.
     */
    override fun create(container: l4_2): Any? = when (type) {
        0 -> AbtRegistrar.a(container)
        // Type 1 reads ExecutorsRegistrar.a, type 2 reads c and type 3 reads b, so the type
        // numbers don't follow the field letters.
        1 -> ExecutorsRegistrar.a.get()
        2 -> ExecutorsRegistrar.c.get()
        3 -> ExecutorsRegistrar.b.get()
        // The same DefaultExecutor.INSTANCE object is returned on every call.
        4 -> DefaultExecutor.INSTANCE
        5 -> TransportRegistrar.a(container)
        6 -> FirebaseInstallationsRegistrar.a(container)
        // Double-checked creation: a single shared CompatDelegate is made even when two threads
        // get here together.
        7 -> LibraryVersionsInfo(container.j(LibraryVersion::class.java), CompatDelegate.instance ?: synchronized(CompatDelegate::class.java) { CompatDelegate.instance ?: CompatDelegate(0).also { CompatDelegate.instance = it } })
        // The session functions are mapped out of letter order (8 e, 9 b, 10 d, 11 f, 12 c, others
        // a), so any renumbering must follow this table.
        8 -> FirebaseSessionsRegistrar.e(container)
        9 -> FirebaseSessionsRegistrar.b(container)
        10 -> FirebaseSessionsRegistrar.d(container)
        11 -> FirebaseSessionsRegistrar.f(container)
        12 -> FirebaseSessionsRegistrar.c(container)
        else -> FirebaseSessionsRegistrar.a(container)
    }

    /**
     * Errors reaching here are dropped: nothing is logged or rethrown.
     */
    override fun onError(err: Exception){
    }

    /**
     * Preference events are ignored, as is the value passed to onLoaded below.
     */
    override fun handle(event: PreferenceEvent) {
    }

    override fun onLoaded(ignored: s_2) {}

    companion object {
        /**
         * JvmStatic makes this a static method for Java callers; its empty body makes it a no-op
         * for any (f_2, String) pair.
         */
        @JvmStatic
        fun ignoreArgs(result: f_2, text: String) {
        }
    }
}
