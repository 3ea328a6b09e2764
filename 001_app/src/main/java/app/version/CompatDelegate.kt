/*
 * Merges many unrelated callbacks into one class: kind picks the behaviour and target holds the
 * object it acts on, set by whichever constructor ran. Each interface method casts target to the
 * type it needs, so calling a method that does not match the instance's kind throws
 * ClassCastException. Constructors wrap things such as a gesture detector, input content data, a
 * window insets controller, a text view, pricing phases parsed from JSON or a plain set. The
 * methods route menu and drawer callbacks, swipe dismissal, font queries, analytics events, JSON
 * encoding and uncaught exception reporting.
 */
package app.version

import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.widget.TextView

import androidx.appcompat.view.menu.c0_2
import androidx.appcompat.view.menu.n_2
import androidx.appcompat.view.menu.p_2
import androidx.appcompat.widget.o_2
import androidx.appcompat.widget.s_2
import androidx.core.graphics.m_2
import androidx.core.view.a0_2
import androidx.core.view.b0_2
import androidx.core.view.j0_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.f0_2

import com.google.android.material.behavior.SwipeDismissBehavior

import compat.PurchaseRestorer
import compat.ToolbarActionBar

import config.ConfigProvider

import diagnostics.ResultCallback

import encoding.EncoderConfig
import encoding.JsonValueWriter

import events.EventReceiver

import font.FontEntry

import handlers.HandlerSource

import input.InputContentInfoApi25

import reporting.EventLogHandler
import reporting.LogMessageTask
import reporting.ReportingController
import reporting.TaskAwaiter
import reporting.UncaughtExceptionTask

import java.io.IOException
import java.io.StringWriter
import java.io.Writer
import java.util.Collections
import java.util.Objects

import text.TitleItem

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CompatDelegate :
    n_2,
    c0_2,
    s_2,
    m_2,
    androidx.core.view.m_2,
    androidx.core.view.accessibility.c0_2,
    ResultCallback, EventReceiver, HandlerSource {

    // Selects which of the merged behaviours this instance performs
    @JvmField
    val kind: Int

    /**
     * Runtime type depends on the constructor used, and registerHandler can replace it later.
     */
    @JvmField
    var target: Any?

    companion object {
        // Marked @Volatile so a value written by one thread is seen by others without locking.
        @JvmField
        @Volatile
        var instance: CompatDelegate? = null

        // Builds {"name":…,"parameters":{…}} with one parameter per bundle key: a bundle {a=1}
        // with name "x" gives {"name":"x","parameters":{"a":1}}. A null name leaves out the "name"
        // key, because JSONObject.put removes a key whose value is null. A value that JSONObject
        // rejects, such as a NaN double, throws JSONException.
        @JvmStatic
        @Throws(JSONException::class)
        fun bundleToJson(bundle: Bundle, name: String?): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        // Every kind except 18 and 23 starts with an empty HashSet, which snapshot casts to Set;
        // kinds 18 and 23 start with null.
        target = if (kind != 18 && kind != 23) HashSet<Any?>() else null
    }

    constructor(
        context: Context?,
        gestureListener: f0_2
    ) {
        kind = 8
        target = GestureDetector(context, gestureListener, null)
    }

    constructor(
        source: Uri?,
        description: ClipDescription?,
        linkUri: Uri?
    ) {
        kind = 10
        // On API 25 and later the target is InputContentInfoApi25; older releases use
        // PurchaseRestorer built from the same three values.
        target = if (Build.VERSION.SDK_INT >= 25) InputContentInfoApi25(
            source, description,
            linkUri
        )
        else PurchaseRestorer(source, description, linkUri)
    }

    constructor(view: View, type: Int) {
        kind = type
        // Type 15 keeps the view's overlay; any other type gets b0_2 with k set to the view on API
        // 30 and later, or a0_2 below that.
        target = when (type) {
            15 -> view.overlay
            else -> if (Build.VERSION.SDK_INT >= 30) b0_2(view).apply { k = view }
            else a0_2(view)
        }
    }

    constructor(controller: WindowInsetsController?) {
        kind = 9
        target = b0_2(null).apply { l = controller }
    }

    constructor(view: TextView?) {
        kind = 13
        if (view == null) {
            throw NullPointerException("textView cannot be null")
        }
        target = TitleItem(view)
    }

    /**
     * Used when the caller already holds the target; kind must match the type that the called
     * methods cast target to.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(dataSet: ArrayList<*>) {
        kind = 27
        target = dataSet
    }

    constructor(array: JSONArray?) {
        kind = 17
        // Adds one s_2 per JSON object in the array: [{…}, 5, {…}] gives two, because entries that
        // are not objects are skipped. A null array leaves an empty list.
        val phases = ArrayList<Any?>()
        if (array != null) {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index)
                if (item != null) {
                    val phase = com.android.billingclient.api.s_2()
                    item.optString("billingPeriod")
                    item.optString("priceCurrencyCode")
                    item.optString("formattedPrice")
                    item.optLong("priceAmountMicros")
                    item.optInt("recurrenceMode")
                    item.optInt("billingCycleCount")
                    phases.add(phase)
                }
            }
        }
        target = phases
    }

    /**
     * Kind 11 calls drawerLayout.b(view) only when DrawerLayout.n accepts the view and its h(view)
     * mode is not LOCK_MODE_LOCKED_OPEN. Every other kind treats target as a SwipeDismissBehavior.
     * The method returns true only when it acted.
     */
    override fun a(view: View?): Boolean {
        return when (kind) {
            11 -> {
                val drawerLayout = target as DrawerLayout
                if (DrawerLayout.n(view) && drawerLayout.h(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                    drawerLayout.b(view)
                    true
                } else false
            }

            else -> {
                val swipeDismissBehavior = target as SwipeDismissBehavior<View?>
                if (swipeDismissBehavior.s(view)) {
                    val isRtl = j0_2.d(view) == View.LAYOUT_DIRECTION_RTL
                    val swipeDirection = swipeDismissBehavior.e
                    // Moves the view a full width off screen. Direction 0 in RTL or direction 1 in
                    // LTR moves it left; every other case moves it right. For example, width 300
                    // with direction 0 in LTR offsets by +300.
                    view!!.offsetLeftAndRight(
                        if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) -view.width
                        else view.width
                    )
                    view.alpha = 0f
                    // The listener is optional; when one is set, it gets i(view) after the view is
                    // made transparent.
                    val listener = swipeDismissBehavior.b
                    if (listener != null) {
                        listener.i(view)
                    }
                    true
                } else false
            }
        }
    }

    override fun b(menu: p_2, allMenusAreClosing: Boolean) {
        // For a j0_2 menu, b(false) is called on its i() before the close is passed to callback c.
        if (menu is androidx.appcompat.view.menu.j0_2) {
            menu.i().b(false)
        }
        val callback = (target as o_2).c
        if (callback != null) {
            callback.b(menu, allMenusAreClosing)
        }
    }

    /**
     * Both c and d need a FontEntry argument; any other type throws ClassCastException.
     */
    override fun c(o: Any?): Int {
        return (o as FontEntry).weight
    }

    override fun d(o: Any?): Boolean {
        return (o as FontEntry).italic
    }

    /**
     * Replaces whatever target held, so afterwards only methods that expect an EventLogHandler
     * work; a null handler makes onEvent do nothing.
     */
    override fun registerHandler(handler: EventLogHandler?) {
        target = handler
    }

    override fun onEvent(bundle: Bundle, name: String?) {
        val handler = target as EventLogHandler?
        if (handler != null) {
            // The message is "$A$:" plus the event JSON, stamped with milliseconds since
            // core.startTime, and is passed to backgroundWorker.t. A JSONException from
            // bundleToJson drops the event without any record.
            try {
                val message = "\$A\$:" + bundleToJson(bundle, name)
                val core = handler.core
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                val task = LogMessageTask(controller, elapsed, message)
                controller.backgroundWorker.t(task)
            } catch (e: JSONException) {
            }
        }
    }

    override fun g(menu: p_2, item: MenuItem): Boolean {
        return false
    }

    override fun h() {
    }

    /**
     * For codes 6, 7 and 8 the cast throws ClassCastException if data is not a Throwable; after
     * that, every code is stored as the receiver's resultCode.
     */
    override fun onResult(code: Int, data: Any?) {
        if (code == 6 || code == 7 || code == 8) {
            data as Throwable?
        }
        (target as ProfileInstallReceiver).resultCode = code
    }

    /**
     * Returns false for the root menu that o_2.o gives for target; any other menu goes to callback
     * c, or gets false when c is null.
     */
    override fun j(menu: p_2): Boolean {
        val rootMenu = o_2.o(target as o_2)
        if (menu === rootMenu) {
            return false
        }
        val callback = (target as o_2).c
        return if (callback != null) callback.j(menu) else false
    }

    override fun k(menu: p_2) {
        val actionBar = target as ToolbarActionBar
        // When decorToolbar.a.o() is true, panel 108 is reported closed. Otherwise it is reported
        // opened only if onPreparePanel(0, null, menu) accepts the menu.
        if (actionBar.decorToolbar.a.o()) {
            actionBar.windowCallback.onPanelClosed(108, menu)
        } else if (actionBar.windowCallback.onPreparePanel(0, null, menu)) {
            actionBar.windowCallback.onMenuOpened(108, menu)
        }
    }

    /**
     * An IOException from the encoders is swallowed, and whatever text was written before it is
     * returned, which may be incomplete JSON.
     */
    fun toJson(value: Any?): String {
        val writer = StringWriter()
        try {
            writeJson(value, writer)
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    @Throws(IOException::class)
    fun writeJson(value: Any?, writer: Writer) {
        // target must be an EncoderConfig; each call builds a new JsonValueWriter from its
        // encoders, fallback and null-value setting.
        val config = target as EncoderConfig
        val valueWriter = JsonValueWriter(
            writer,
            config.objectEncoders,
            config.valueEncoders,
            config.fallbackEncoder,
            config.ignoreNullValues
        )
        // write, then finish, then flushing jsonWriter pushes buffered text into writer before the
        // method returns.
        valueWriter.write(value)
        valueWriter.finish()
        valueWriter.jsonWriter.flush()
    }

    fun snapshot(): Set<Any?> {
        // The set is locked only while it is wrapped. The returned read-only view still shows
        // later changes to the same set, and iterating it is not covered by this lock.
        synchronized(target as Set<*>) {
            return Collections.unmodifiableSet(target as Set<Any?>)
        }
    }

    fun handleUncaughtException(configProvider: ConfigProvider, thread: Thread, e: Throwable) {
        val controller = target as ReportingController
        // The controller's lock is held from queuing the task through backgroundWorker.u until
        // TaskAwaiter.await returns, so concurrent calls wait their turn. Any exception while
        // waiting is ignored.
        synchronized(controller) {
            Objects.toString(e)
            thread.name
            val currentTimeMillis = System.currentTimeMillis()
            val task = controller.backgroundWorker.u(
                UncaughtExceptionTask(controller, currentTimeMillis, e, thread, configProvider)
            )
            try {
                TaskAwaiter.await(task)
            } catch (e1: Exception) {
            }
        }
    }
}
