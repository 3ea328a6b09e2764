/*
 * Collects helpers for an Android text editor: wrappers that launch coroutines and activity-result
 * pickers, a check that hashes two stored preference values against a fixed set, a list-dialog
 * setup, reflective span hooks held in top-level Method fields, span-aware text measuring and
 * drawing, and small array and size utilities. Picker launches go through launchWithCallback,
 * which puts the caller's action on the input before launching, while the launchers are registered
 * with empty callbacks. The span hooks do nothing until their Method fields are assigned, and
 * measureSpanned drives measureTextWithSpans in measure-only mode.
 */
package jp.sysara.pandora.text

import app.editor.TextRowAdapter
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ReplacementSpan
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import contracts.AllowedHashes
import strings.FormatHelper
import app.filepicker.contract.ContractParams
import app.filepicker.contract.HexFormatter
import app.filepicker.contract.PickerContract
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import java.lang.reflect.Method
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.min
import kotlin.text.Charsets

/**
 * Coroutine and activity-result helpers, called as `CoroutineUtils.x`.
 */
object CoroutineUtils {

    /**
     * Runs [block] in [context] and returns its result.
     */
    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)

    /**
     * Launches [block] in [scope], in [context] when one is given. [flags] is the compiler's
     * default-arguments mask that the callers still pass; it changes nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext? = null,
        block: suspend CoroutineScope.() -> Unit,
        flags: Int = 3,
    ): Job = scope.launch(context ?: EmptyCoroutineContext, block = block)

    /**
     * Starts block in scope with the default context and start mode; the returned Deferred yields
     * the block's result, or rethrows its failure, when awaited.
     */
    fun <T> async(scope: CoroutineScope, block: suspend CoroutineScope.() -> T): Deferred<T> =
        scope.async(block = block)

    /**
     * Returns true outright when the device reports SDK 28 and a fingerprint containing both
     * listed substrings; otherwise it builds a string from two stored preference values, hashes it
     * with SHA-256 and looks the hex digest up in AllowedHashes.
     */
    fun checkLicense(): Boolean {
        if (Build.VERSION.SDK_INT==28
            && Build.FINGERPRINT.contains("x86_64")
            && Build.FINGERPRINT.contains("jiro")
        ) {
            return true
        }

        val firstObfuscator = JotaTextEditor.sPrefObufuscator
        // When sPrefObufuscator is null, each value falls back to an empty string.
        val v0 = if (firstObfuscator != null) firstObfuscator.getString("sfsjakdfhaskfhnkljdf") else ""
        val secondObfuscator = JotaTextEditor.sPrefObufuscator
        val v1 = if (secondObfuscator != null) secondObfuscator.getString("vc9ojme4grjelgskjlk;") else ""

        // The values alternate with ';' separators, partly through FormatHelper.appendAll; any
        // change to this order or these separators changes the digest, and no stored hash would
        // match any more.
        val builder = StringBuilder()
        builder.append(v0)
        builder.append(";")
        builder.append(v1)
        builder.append(";")
        builder.append(v0)
        FormatHelper.appendAll(builder, ";", v1, ";", v0)
        val text = builder.append(";").append(v1).append(";").toString()

        // The digest bytes are mapped through HexFormatter and joined with no separator, so
        // AllowedHashes entries must use that same format.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("", transform = HexFormatter)

        return AllowedHashes.hashes.contains(sha256)
    }

    /**
     * The root of R.layout.recycler must be a RecyclerView, or the cast below throws; the view
     * gets the adapter, a linear layout manager, a divider and the adapter's touch helper before
     * it becomes the dialog's body.
     */
    fun setupListDialog(builder: AlertDialog.Builder, layoutInflater : LayoutInflater, adapter: TextRowAdapter) {
        // A null parent with attachToRoot false returns the layout's root unattached, so it can be
        // handed to the dialog.
        val rootView = layoutInflater.inflate(R.layout.recycler, null, false)
            ?: throw NullPointerException("rootView")
        val recyclerView = rootView as RecyclerView
        recyclerView.run {
            setAdapter(adapter)
            setLayoutManager(LinearLayoutManager(context))
            // The divider takes its orientation from a fresh LinearLayoutManager, which is
            // vertical by default, so it matches the manager set just above.
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager(context).orientation))
            adapter.touchHelper.attachToRecyclerView(recyclerView)
        }

        builder.setView(recyclerView)
    }

    // The result reaches the input's resultHandler (see ActivityResultDispatcher), so the
    // launcher's own callback does nothing.
    fun registerForResult(fragment: Fragment, contract: PickerContract): ActivityResultLauncher<ContractParams> =
        fragment.registerFragmentContract(contract)

    /**
     * Activity counterpart of the fragment overload; as with any activity-result registration, it
     * must happen before the activity is started.
     */
    fun registerForResult(activity: ComponentActivity, contract: PickerContract): ActivityResultLauncher<ContractParams> =
        activity.registerActivityContract(contract)

    /**
     * Delegates to launchWithCallback, which sets action as the input's resultHandler before
     * launching.
     */
    fun launchForResult(
        launcher: ActivityResultLauncher<ContractParams>,
        input: ContractParams,
        action: (Any?) -> Unit
    ) {
        launcher.launchWithCallback(input, action)
    }
}

/**
 * The empty callback is intended, because results are delivered through the input's resultHandler
 * instead.
 */
fun Fragment.registerFragmentContract(contract: PickerContract): ActivityResultLauncher<ContractParams> {
    return registerForActivityResult(contract) {
    }
}

fun ComponentActivity.registerActivityContract(contract: PickerContract): ActivityResultLauncher<ContractParams> {
    return registerForActivityResult(contract) {
    }
}

fun ActivityResultLauncher<ContractParams>.launchWithCallback(
    input: ContractParams,
    action: (Any?) -> Unit
) {
    // The handler is stored before launch so that it is in place when the contract runs; any
    // exception from launch is swallowed, so the caller gets no signal that nothing was launched.
    input.resultHandler = action
    try {
        launch(input)
    }
    catch (_: Exception){}
}

/**
 * Invokes secondarySpanMethod as a static method with the view and the spannable; it does nothing
 * while the field is null, and any exception from reflection or from the target is discarded.
 */
fun invokeApplySecondarySpan(targetView: View, spannable: Spannable) {
    try { secondarySpanMethod?.invoke(null, targetView, spannable) } catch (_: Exception) {}
}

/**
 * Each of these Method fields must refer to a static method whose parameters match its invoke
 * call: (View, Spannable), or a single Spannable for spannableMethod.
 */
@JvmField
var secondarySpanMethod: Method? = null

@JvmField
var primarySpanMethod: Method? = null

fun applyPrimarySpan(targetView: View, spannable: Spannable) {
    try { primarySpanMethod?.invoke(null, targetView, spannable) } catch (_: Exception) {}
}

@JvmField
var spannableMethod: Method? = null

@JvmField
var spanMethodsLoaded = false

fun applySpannable(spannable: Spannable) {
    try { spannableMethod?.invoke(null, spannable) } catch (_: Exception) {}
}

/**
 * A missing property, or a SecurityException while reading it, yields defaultValue unchecked; a
 * non-numeric value or one outside min..max throws IllegalStateException. For example, with range
 * 1..10, '5' returns 5, while 'abc' and '20' both throw.
 */
fun getSystemLongProperty(
    defaultValue: Long,
    min: Long,
    max: Long,
    name: String
): Long {
    var value = defaultValue
    val raw: String? = try {
        System.getProperty(name)
    } catch (_: SecurityException) {
        null
    }
    if (raw != null) {
        value = raw.toLongOrNull() ?: error("System property '$name' has unrecognized value '$raw'")
        check(value in min..max) { "System property '$name' should be in range $min..$max, but is '$value'" }
    }
    return value
}

@Suppress("UNUSED")
fun getSystemIntProperty(
    propertyName: String,
    defaultValue: Int,
    minValue: Int = 1,
    maxValue: Int = Int.MAX_VALUE
): Int {
    // Widens to Long, reuses the long reader and narrows back; because the bounds and the default
    // are Ints, toInt never truncates a value that passed the range check.
    return getSystemLongProperty(defaultValue.toLong(), minValue.toLong(), maxValue.toLong(), propertyName).toInt()
}

/**
 * Measures text[start, end), and also draws it when c is non-null, applying CharacterStyle spans
 * run by run; it returns the advance width and, when fmi is given, fills fmi with the combined
 * metrics of all runs.
 */
@Suppress("DEPRECATION")
fun measureTextWithSpans(
    c: Canvas?, text: CharSequence, start: Int, end: Int, dir: Int, xStart: Float,
    top: Int, y: Int, bottom: Int, fmi: Paint.FontMetricsInt?, paint: TextPaint,
    workPaint: TextPaint, needWidth: Boolean
): Float {
    // Plain text takes a single pass with paint, and its width is multiplied by dir, so dir -1
    // gives a negative result; the spanned path below does not use dir.
    if (text !is Spanned) {
        @Suppress("LiftReturnOrAssignment")
        if (c == null) {
            var width = 0f
            if (needWidth) {
                width = paint.measureText(text, start, end)
            }
            if (fmi != null) {
                paint.getFontMetricsInt(fmi)
            }
            return width * dir
        } else {
            val dw = if (needWidth) paint.measureText(text, start, end) else 0f
            c.drawText(text, start, end, xStart, y.toFloat(), paint)
            if (fmi != null) {
                paint.getFontMetricsInt(fmi)
            }

            return dw * dir
        }
    }

    val sp = text
    var minAscent = 0
    var maxDescent = 0
    var minTop = 0
    var maxBottom = 0

    // When only measuring, runs split only where ReplacementSpans start or end; when drawing,
    // every CharacterStyle boundary splits a run, so each style change is drawn separately.
    val activeBackgroundColorSpan =
            if (c == null) ReplacementSpan::class.java else CharacterStyle::class.java
    var x = xStart
    var engStart = start
    while (engStart < end) {
        val engEnd = sp.nextSpanTransition(engStart, end, activeBackgroundColorSpan)

        var needWidth = needWidth
        // Every run except the last needs its width to place the next run, so measuring is forced
        // even when the caller did not ask for a width.
        if (!needWidth && engEnd != end) {
            needWidth = true
        }
        val style = sp.getSpans(engStart, engEnd, CharacterStyle::class.java)
        val prevMin = minAscent
        val prevMax = maxDescent
        val prevTop = minTop
        val prevBottom = maxBottom

        // bgColor and baselineShift are cleared on the caller's paint before copying, so values
        // left by an earlier run's spans don't carry into this run.
        paint.bgColor = 0
        paint.baselineShift = 0
        workPaint.set(paint)

        if (style.isNotEmpty()) {
            for (i in style.indices) {
                style[i].updateDrawState(workPaint)
            }
        }

        if (fmi != null) {
            workPaint.getFontMetricsInt(fmi)
        }

        var segmentW = 0f
        if (c != null) {
            var drawn = false
            // When a span sets a non-zero bgColor, the run's box from top to bottom is filled
            // before the text is drawn; the width measured for that box also serves as the run
            // width, so the run isn't measured twice.
            if (workPaint.bgColor != 0) {
                val prevColor = workPaint.color
                val prevStyle = workPaint.style
                workPaint.color = workPaint.bgColor
                workPaint.style = Paint.Style.FILL
                segmentW = workPaint.measureText(sp, engStart, engEnd)
                c.drawRect(x, top.toFloat(), x + segmentW, bottom.toFloat(), workPaint)
                workPaint.style = prevStyle
                workPaint.color = prevColor
                drawn = true
            }
            if (needWidth && !drawn) {
                segmentW = workPaint.measureText(sp, engStart, engEnd)
            }
            // The text is drawn at y plus any baselineShift that spans such as superscript set.
            c.drawText(sp, engStart, engEnd, x, (y + workPaint.baselineShift).toFloat(), workPaint)
        } else {
            if (needWidth) {
                segmentW = workPaint.measureText(sp, engStart, engEnd)
            }
        }

        x += segmentW

        if (fmi != null) {
            // Ascent and top are negative, so min keeps the tallest run and max keeps the deepest;
            // runs with ascents -20 and -28 leave minAscent at -28.
            minAscent = min(minAscent, fmi.ascent)
            maxDescent = max(maxDescent, fmi.descent)

            minTop = min(minTop, fmi.top)
            maxBottom = max(maxBottom, fmi.bottom)
        } else {
            minAscent = prevMin
            maxDescent = prevMax

            minTop = prevTop
            maxBottom = prevBottom
        }
        engStart = engEnd
    }

    if (fmi != null) {
        // An empty range never enters the loop, so paint's own metrics are reported instead of the
        // zero-initialised trackers.
        if (start == end) {
            paint.getFontMetricsInt(fmi)
        } else {
            fmi.ascent = minAscent
            fmi.descent = maxDescent

            fmi.top = minTop
            fmi.bottom = maxBottom
        }
    }

    // This is the total x advance; when needWidth is false, it covers every run except the last.
    val textWidth = x - xStart

    return textWidth
}

@JvmField
var extraPadding = 0

/**
 * Measures with no canvas, left to right from origin 0, and always requests the width, so the
 * result is the full advance of text[start, end); when fontMetricsInt is given, it receives the
 * combined metrics.
 */
fun measureSpanned(
    paint: TextPaint,
    workPaint: TextPaint,
    text: CharSequence,
    start: Int,
    end: Int,
    fontMetricsInt: Paint.FontMetricsInt?
): Float {
    return measureTextWithSpans(
        c = null,
        text = text,
        start = start,
        end = end,
        dir = 1,
        xStart = 0f,
        top = 0,
        y = 0,
        bottom = 0,
        fmi = fontMetricsInt,
        paint = paint,
        workPaint = workPaint,
        needWidth = true,
    )
}

/**
 * Grows a compact list: null becomes span itself, a single element becomes a new ArrayList holding
 * it and span, and an existing ArrayList gets span appended in place. Callers must keep the return
 * value, because only the ArrayList case returns the same object.
 */
fun appendInlineList(
    inlines: Any?,   // null, a single element, or ArrayList<Any?>
    span: Any?,
): Any? {
    return when (inlines) {
        null -> span
        is ArrayList<*> -> {
            @Suppress("UNCHECKED_CAST")
            (inlines as ArrayList<Any?>).also { it.add(span) }
        }
        else -> ArrayList<Any?>(4).also { it.add(inlines); it.add(span) }
    }
}

/**
 * Shared zero-length Object array that getArrayForClass returns for Any.
 */
@JvmField
val emptyObjectArray: Array<Any?> = arrayOfNulls<Any>(0)

// Cache of empty arrays per component class, indexed by identity hash.
@JvmField
val arrayCache: Array<Any?> = arrayOfNulls<Any>(73)

/**
 * Returns a zero-length array whose component type is c, reusing the cached array in c's slot when
 * its type matches; on a collision the slot is overwritten, so two classes that share a slot keep
 * replacing each other.
 */
fun getArrayForClass(c: Class<*>): Array<Any?> {
    if (c === Any::class.java) {
        return emptyObjectArray
    }
    // The identity hash code maps the class into the [0; 73) range
    val index = (System.identityHashCode(c) / 8 and 0x7fffffff) % 73
    // In Kotlin, / binds tighter than the infix and, so the hash is halved three times and then
    // masked to non-negative before % 73; a hash of 1000 gives 125 and slot 52.
    var b: Any? = arrayCache[index]
    if (b == null || b.javaClass.componentType !== c) {
        b = java.lang.reflect.Array.newInstance(c, 0)
        arrayCache[index] = b
    }
    @Suppress("UNCHECKED_CAST")
    return b as Array<Any?>
}

/**
 * Rounds up to the smallest value of the form 2^k - 12 (k from 4 to 31) that is not less than this;
 * larger values are returned unchanged.
 */
@JvmName("roundUpToSegmentSize")
fun Int.roundUpToSegmentSize(): Int {
    // Worked example: 20 matches 2^5-12 and returns 20, 21 returns 52, and any value up to 4,
    // negatives included, returns 4.
    var result = 4
    while (result < 32) {
        val candidate = (1 shl result) - 12
        if (this <= candidate) return candidate
        result += 1
    }
    return this
}

/**
 * Scales by 4, rounds and divides back: 5 becomes 20, stays 20 and returns 5, while 6 becomes 24,
 * rounds to 52 and returns 13.
 */
@JvmName("roundUpToSegmentIdSize")
fun Int.roundUpToSegmentIdSize(): Int = (this * 4).roundUpToSegmentSize() / 4
