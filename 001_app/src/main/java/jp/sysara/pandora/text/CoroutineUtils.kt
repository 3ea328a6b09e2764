package jp.sysara.pandora.text

import app.editor.TextRowAdapter
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.view.LayoutInflater
import android.view.View
import androidhandler.ExceptionHandlerImpl
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.d_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.v_2
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import channels.BufferedChannel
import channels.ChannelDefaults
import channels.ConflatedChannel
import com.google.android.gms.tasks.Task
import contracts.AllowedHashes
import app.filepicker.contract.ContractParams
import app.filepicker.contract.HexFormatter
import app.filepicker.contract.PickerContract
import coroutineinternal.ContextScope
import coroutineinternal.ContextSnapshotException
import coroutineinternal.DispatchedContinuation
import coroutineinternal.HandlerRegistry
import coroutineinternal.ReusableMarkers
import coroutineinternal.ScopeCoroutine
import coroutineinternal.Segment
import coroutineinternal.SegmentSentinels
import coroutineinternal.ThreadContexts
import coroutines.ActiveState
import coroutines.CancellableContinuationImpl
import coroutines.CompletedContinuation
import coroutines.CompletedExceptionally
import coroutines.ContextFolds
import coroutines.CoroutineContexts
import coroutines.CoroutineScope
import coroutines.DeferredCoroutine
import coroutines.DispatchedCoroutine
import coroutines.DispatcherContext
import coroutines.Dispatchers
import coroutines.JobKey
import coroutines.JobStates
import coroutines.LaunchCoroutine
import coroutines.LazyLaunchCoroutine
import coroutines.UndispatchedCoroutine
import coroutinestart.CoroutineStarter
import databinding.RecyclerBinding
import dialogs.AlertBuilder
import flowinternal.AbortFlowException
import flowinternal.FlowSentinels
import flows.ConsumerCollector
import flows.FirstCollector
import flows.Flow
import flows.FlowCollector
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlin.text.Charsets
import spans.ReplacementSpan
import strings.FormatHelper
import taskawait.CompletionListener
import taskawait.ExecutorHolder
import undelivered.UndeliveredHandler
import java.lang.reflect.Method
import java.security.MessageDigest
import java.util.NoSuchElementException
import java.util.concurrent.CancellationException

/**
 * Runs [function] with [receiver] directly in the caller's thread and returns its result,
 * or [COROUTINE_SUSPENDED] when it suspended or still waits for children.
 */
fun startCoroutineUndispatchedOrReturn(
    scope: ScopeCoroutine<*>,
    receiver: ScopeCoroutine<*>,
    function: Function2<Any?, Any?, Any?>,
): Any? {
    val result = try {
        function.invoke(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = scope.makeCompletingOnce(result)
    if (state === JobStates.COMPLETING_WAITING_CHILDREN) {
        return COROUTINE_SUSPENDED
    }
    if (state is CompletedExceptionally) {
        throw state.cause
    }
    return JobStates.unboxState(state)
}

/**
 * Runs [block] in [context] and returns its result, switching dispatchers only when the
 * continuation interceptor differs from the caller's.
 */
suspend fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? =
    suspendCoroutineUninterceptedOrReturn { uCont: Continuation<Any?> ->
        val oldContext = uCont.context
        val newContext = if (!context.fold(false, ContextFolds.HAS_COPYABLE_ELEMENTS)) {
            oldContext + context
        } else {
            CoroutineContexts.foldCopies(oldContext, context, false)
        }
        val job = newContext[JobKey.INSTANCE]
        if (job != null && !job.isActive()) {
            throw job.getCancellationException()
        }
        if (newContext === oldContext) {
            val coroutine = ScopeCoroutine(uCont, newContext)
            return@suspendCoroutineUninterceptedOrReturn startCoroutineUndispatchedOrReturn(coroutine, coroutine, block)
        }
        if (newContext[ContinuationInterceptor] != oldContext[ContinuationInterceptor]) {
            val coroutine = DispatchedCoroutine(uCont, newContext)
            CoroutineStarter.startCoroutineCancellable(block, coroutine, coroutine)
            // Takes the result if the coroutine already completed, otherwise marks it as suspended
            while (true) {
                val decisionUpdater = DispatchedCoroutine.DECISION
                val decision = decisionUpdater.get(coroutine)
                if (decision != 0) {
                    if (decision != 2) {
                        throw IllegalStateException("Already suspended")
                    }
                    val state = JobStates.unboxState(coroutine.getState())
                    if (state is CompletedExceptionally) {
                        throw state.cause
                    }
                    return@suspendCoroutineUninterceptedOrReturn state
                }
                if (decisionUpdater.compareAndSet(coroutine, 0, 1)) {
                    break
                }
            }
            return@suspendCoroutineUninterceptedOrReturn COROUTINE_SUSPENDED
        }
        val coroutine = UndispatchedCoroutine(uCont, newContext)
        val undispatchedContext = coroutine.context
        val oldValue = ThreadContexts.updateThreadContext(undispatchedContext, null)
        try {
            startCoroutineUndispatchedOrReturn(coroutine, coroutine, block)
        } finally {
            ThreadContexts.restoreThreadContext(undispatchedContext, oldValue)
        }
    }

/**
 * Creates a channel.
 *
 * [capacity] is a buffer size or one of -2 (default buffer size), -1 (conflated), 0 (rendezvous)
 * and [Int.MAX_VALUE] (unlimited). An [onBufferOverflow] of 1 is the default overflow mode.
 */
fun <E> createChannel(
    capacity: Int = 0,
    onBufferOverflow: Int = 1,
): BufferedChannel<E> = when (capacity) {
    -2 ->
        if (onBufferOverflow == 1)
            BufferedChannel(ChannelDefaults.CHANNEL_DEFAULT_CAPACITY, null)
        else
            ConflatedChannel(1, onBufferOverflow, null)

    -1 -> {
        require(onBufferOverflow == 1) {
            "CONFLATED capacity cannot be used with non-default onBufferOverflow"
        }
        ConflatedChannel(1, 2, null)
    }
    0 -> if (onBufferOverflow == 1) BufferedChannel(0, null) else ConflatedChannel(1, onBufferOverflow, null)
    Int.MAX_VALUE -> BufferedChannel(Int.MAX_VALUE, null)

    else -> {
        if (onBufferOverflow == 1) {
            BufferedChannel(capacity, null)
        } else {
            ConflatedChannel(capacity, onBufferOverflow, null)
        }
    }
}

fun invokeApplySecondarySpan(targetView: View, spannable: Spannable) {
    try { secondarySpanMethod?.invoke(null, targetView, spannable) } catch (_: Exception) {}
}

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

fun checkLicense(): Boolean {
    if (Build.VERSION.SDK_INT==28
        && Build.FINGERPRINT.contains("x86_64")
        && Build.FINGERPRINT.contains("jiro")
    ) {
        return true
    }

    val firstObfuscator = JotaTextEditor.sPrefObufuscator
    val v0 = if (firstObfuscator != null) firstObfuscator.getString("sfsjakdfhaskfhnkljdf") else ""
    val secondObfuscator = JotaTextEditor.sPrefObufuscator
    val v1 = if (secondObfuscator != null) secondObfuscator.getString("vc9ojme4grjelgskjlk;") else ""

    val builder = StringBuilder()
    builder.append(v0)
    builder.append(";")
    builder.append(v1)
    builder.append(";")
    builder.append(v0)
    FormatHelper.appendAll(builder, ";", v1, ";", v0)
    val text = builder.append(";").append(v1).append(";").toString()

    val sha256 = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("", transform = HexFormatter.INSTANCE)

    return AllowedHashes.hashes.contains(sha256)
}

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
    return getSystemLongProperty(defaultValue.toLong(), minValue.toLong(), maxValue.toLong(), propertyName).toInt()
}

/**
 * Launches [function] in [scope]. Bit 1 of [flags] replaces [dispatcher] with an empty context,
 * bit 2 selects start mode 1.
 */
fun launchDispatched(
    scope: CoroutineScope,
    dispatcher: DispatcherContext?,
    function: Function2<Any?, Any?, Any?>,
    flags: Int,
): LaunchCoroutine {
    var context: CoroutineContext? = dispatcher
    if ((flags and 1) != 0) {
        context = EmptyCoroutineContext
    }
    val startMode = if ((flags and 2) != 0) 1 else 0
    var newContext = CoroutineContexts.foldCopies(scope.getCoroutineContext(), context, true)
    val defaultDispatcher = Dispatchers.DEFAULT
    if (newContext !== defaultDispatcher && newContext[ContinuationInterceptor] == null) {
        newContext = newContext + defaultDispatcher
    }
    val coroutine = if (startMode == 2) {
        LazyLaunchCoroutine(newContext, function)
    } else {
        LaunchCoroutine(newContext, true)
    }
    coroutine.start(startMode, coroutine, function)
    return coroutine
}

fun startCoroutineLaunch(
    scope: ContextScope,
    function: Function2<Any?, Any?, Any?>,
): DeferredCoroutine<Any?> {
    val context = EmptyCoroutineContext
    val newContext = CoroutineContexts.foldCopies(scope.getCoroutineContext(), context, true)
    val defaultDispatcher = Dispatchers.DEFAULT
    val contextWithInterceptor =
        if (newContext !== defaultDispatcher && newContext[ContinuationInterceptor] == null) newContext + defaultDispatcher
        else newContext

    val scopeCoroutine = DeferredCoroutine<Any?>(contextWithInterceptor, true)
    scopeCoroutine.start(1, scopeCoroutine, function)
    return scopeCoroutine
}

/**
 * Returns the result of [task], suspending until it completes.
 */
suspend fun awaitTask(task: Task<Any?>): Any? {
    if (task.isComplete) {
        val exception = task.exception
        if (exception != null) {
            throw exception
        }
        if (task.isCanceled) {
            throw CancellationException("Task $task was cancelled normally.")
        }
        return task.result
    }
    return suspendCoroutineUninterceptedOrReturn { uCont: Continuation<Any?> ->
        val cancellable = CancellableContinuationImpl(1, uCont.intercepted())
        cancellable.initCancellability()
        task.addOnCompleteListener(ExecutorHolder.EXECUTOR, CompletionListener(cancellable))
        cancellable.getResult()
    }
}

fun bindCancellationFun(function: Function1<Any?, Unit>, element: Any?, context: CoroutineContext): UndeliveredHandler {
    return UndeliveredHandler(function, element, context, 2)
}

/**
 * Calls [function] for an undelivered [element], collecting its failure into [exception].
 */
fun callUndeliveredElementCatchingException(
    function: Function1<Any?, Unit>,
    element: Any?,
    exception: v_2?,
): v_2? {
    try {
        function.invoke(element)
    } catch (e: Throwable) {
        if (exception == null || exception.cause === e) {
            return v_2("Exception in undelivered element handler for $element", e)
        }
        exception.addSuppressed(e)
    }
    return exception
}

/**
 * Collects [flow] into [collector] and returns the upstream exception, or null when the flow completed.
 * Exceptions from downstream and cancellation are rethrown.
 */
suspend fun catchImpl(flow: Flow, collector: FlowCollector): Throwable? {
    val fromDownstream = Ref.ObjectRef<Throwable?>()
    try {
        flow.collect(ConsumerCollector(collector, fromDownstream))
        return null
    } catch (e: Throwable) {
        val downstream = fromDownstream.element
        if (downstream == null || downstream != e) {
            val job = coroutineContext[JobKey.INSTANCE]
            val cancellationCause = if (job != null && job.isCancelled()) job.getCancellationException() else null
            if (cancellationCause == null || cancellationCause != e) {
                if (downstream == null) {
                    return e
                }
                if (e is CancellationException) {
                    downstream.addSuppressed(e)
                    throw downstream
                }
                e.addSuppressed(downstream)
                throw e
            }
        }
        throw e
    }
}

@Suppress("DEPRECATION")
fun measureTextWithSpans(
    c: Canvas?, text: CharSequence, start: Int, end: Int, dir: Int, xStart: Float,
    top: Int, y: Int, bottom: Int, fmi: Paint.FontMetricsInt?, paint: TextPaint,
    workPaint: TextPaint, needWidth: Boolean
): Float {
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

    val activeBackgroundColorSpan =
            if (c == null) ReplacementSpan::class.java else CharacterStyle::class.java
    var x = xStart
    var engStart = start
    while (engStart < end) {
        val engEnd = sp.nextSpanTransition(engStart, end, activeBackgroundColorSpan)

        var needWidth = needWidth
        if (!needWidth && engEnd != end) {
            needWidth = true
        }
        val style = sp.getSpans(engStart, engEnd, CharacterStyle::class.java)
        val prevMin = minAscent
        val prevMax = maxDescent
        val prevTop = minTop
        val prevBottom = maxBottom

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
            c.drawText(sp, engStart, engEnd, x, (y + workPaint.baselineShift).toFloat(), workPaint)
        } else {
            if (needWidth) {
                segmentW = workPaint.measureText(sp, engStart, engEnd)
            }
        }

        x += segmentW

        if (fmi != null) {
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
        if (start == end) {
            paint.getFontMetricsInt(fmi)
        } else {
            fmi.ascent = minAscent
            fmi.descent = maxDescent

            fmi.top = minTop
            fmi.bottom = maxBottom
        }
    }

    val textWidth = x - xStart

    return textWidth
}

@JvmField
var extraPadding = 0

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

fun scrollToVisibleLines(editorTextView: EditorTextView, layout: LineLayout, scrollX: Int, scrollY: Int) {
    val top = editorTextView.totalPaddingTop + editorTextView.totalPaddingBottom
    val startLine = layout.getLineIndex(scrollY)
    val endLine = layout.getLineIndex(editorTextView.height + scrollY - top)

    var minY = Int.MAX_VALUE
    var maxY = 0

    var alignment:LineAlignment? = null

    for (line in startLine..endLine) {
        minY = min(minY.toFloat(), layout.getLineTop(line)).toInt()
        maxY = max(maxY.toFloat(), layout.getLineBottom(line) + extraPadding).toInt()
        if (alignment==null) {
            alignment = layout.getLineAlignment(line)
        }
    }

    val pl = editorTextView.totalPaddingLeft
    val pr = editorTextView.totalPaddingRight
    val w = editorTextView.width

    var marginX = 0
    val lineWidth = maxY - minY
    val visibleWidth = w - (pl + pr)
    if (lineWidth < visibleWidth) {
        if (alignment == LineAlignment.ALIGN_CENTER) {
            marginX = (visibleWidth - lineWidth) / 2
        } else if (alignment == LineAlignment.ALIGN_OPPOSITE) {
            marginX = visibleWidth - lineWidth
        }
    }

    val maxX = maxY - visibleWidth
    val minX = minY

    val moveToX = max( min(scrollX, maxX-marginX), minX-marginX)

    editorTextView.scrollTo(moveToX, scrollY)
}

fun AlertBuilder.setRecyclerAdapter(layoutInflater : LayoutInflater, adapter: TextRowAdapter) {
    val rootView = layoutInflater.inflate(R.layout.recycler, null, false)
        ?: throw NullPointerException("rootView")
    val recyclerView = rootView as RecyclerView
    val binding = RecyclerBinding(recyclerView, recyclerView, 2)
    recyclerView.run {
        setAdapter(adapter)
        setLayoutManager(LinearLayoutManager(context))
        addItemDecoration(DividerItemDecoration(context, LinearLayoutManager(context).orientation))
        adapter.touchHelper.attachToRecyclerView(recyclerView)
    }

    this.params.view = recyclerView
}

fun Fragment.registerFragmentContract(contract: PickerContract): ActivityResultLauncher<ContractParams> {
    return registerForActivityResult(contract) {
    }
}

fun ComponentActivity.registerActivityContract(contract: PickerContract): d_2 {
    return registerForActivityResult(contract) {
    } as d_2
}

fun ActivityResultLauncher<ContractParams>.launchWithCallback(
    input: ContractParams,
    action: (Any?) -> Unit
) {
    input.callback = action
    try {
        launch(input)
    }
    catch (_: Exception){}
}

/**
 * Returns the first value emitted by [flow].
 */
suspend fun first(flow: Flow): Any? {
    val result = Ref.ObjectRef<Any?>()
    result.element = FlowSentinels.NULL
    val collector = FirstCollector(result)
    try {
        flow.collect(collector)
    } catch (e: AbortFlowException) {
        if (e.owner !== collector) {
            throw e
        }
    }
    if (result.element === FlowSentinels.NULL) {
        throw NoSuchElementException("Expected at least one element")
    }
    return result.element
}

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

@JvmField
val emptyObjectArray: Array<Any?> = arrayOfNulls<Any>(0)

// Cache of empty arrays per component class, indexed by identity hash.
@JvmField
val arrayCache: Array<Any?> = arrayOfNulls<Any>(73)

fun getArrayForClass(c: Class<*>): Array<Any?> {
    if (c === Any::class.java) {
        return emptyObjectArray
    }
    // The identity hash code maps the class into the [0; 73) range
    val index = (System.identityHashCode(c) / 8 and 0x7fffffff) % 73
    var b: Any? = arrayCache[index]
    if (b == null || b.javaClass.componentType !== c) {
        b = java.lang.reflect.Array.newInstance(c, 0)
        arrayCache[index] = b
    }
    @Suppress("UNCHECKED_CAST")
    return b as Array<Any?>
}

/**
 * Returns a reusable cancellable continuation claimed from [continuation], or a new one.
 */
fun <T> getCancellableContinuation(continuation: Continuation<T>): CancellableContinuationImpl<*> {
    if (continuation !is DispatchedContinuation<*>) {
        return CancellableContinuationImpl(1, continuation)
    }
    var claimed: CancellableContinuationImpl<*>? = null
    outer@ while (true) {
        val updater = DispatchedContinuation.REUSABLE_CONTINUATION
        val state = updater.get(continuation)
        val claimedMarker = ReusableMarkers.REUSABLE_CLAIMED
        if (state == null) {
            updater.set(continuation, claimedMarker)
            claimed = null
            break
        }
        if (state is CancellableContinuationImpl<*>) {
            do {
                if (updater.compareAndSet(continuation, state, claimedMarker)) {
                    claimed = state
                    break@outer
                }
            } while (updater.get(continuation) === state)
            continue
        }
        if (state !== claimedMarker && state !is Throwable) {
            throw IllegalStateException("Inconsistent state $state")
        }
    }
    if (claimed != null) {
        val stateUpdater = CancellableContinuationImpl.STATE
        val state = stateUpdater.get(claimed)
        var reusable: CancellableContinuationImpl<*>? = null
        if (state is CompletedContinuation && state.cancelHandler != null) {
            claimed.detachChild()
        } else {
            CancellableContinuationImpl.DECISION_AND_INDEX.set(claimed, 536870911)
            stateUpdater.set(claimed, ActiveState.INSTANCE)
            reusable = claimed
        }
        if (reusable != null) {
            return reusable
        }
    }
    return CancellableContinuationImpl(2, continuation)
}

fun checkSegment(segment: Any?): Segment<*> {
    check(segment !== SegmentSentinels.NO_SEGMENT) { "Does not contain segment" }
    return segment as Segment<*>
}

val Any?.isNoSegment: Boolean get() = this === SegmentSentinels.NO_SEGMENT

/**
 * Rounds up to the smallest value of the form 2^k - 12 (k from 4 to 31) that is not less than this;
 * larger values are returned unchanged.
 */
@JvmName("roundUpToSegmentSize")
fun Int.roundUpToSegmentSize(): Int {
    var result = 4
    while (result < 32) {
        val candidate = (1 shl result) - 12
        if (this <= candidate) return candidate
        result += 1
    }
    return this
}

@JvmName("roundUpToSegmentIdSize")
fun Int.roundUpToSegmentIdSize(): Int = (this * 4).roundUpToSegmentSize() / 4

/**
 * Passes an uncaught coroutine exception to the registered handlers,
 * then to the current thread's uncaught exception handler.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    for (handler in HandlerRegistry.HANDLERS) {
        try {
            (handler as ExceptionHandlerImpl).handleException(context, exception)
        } catch (t: Throwable) {
            // A handler failure is wrapped unless the handler rethrew the original exception
            val reported = if (exception !== t) {
                val rethrow = RuntimeException("Exception while trying to handle coroutine exception", t)
                rethrow.addSuppressed(exception)
                rethrow
            } else {
                exception
            }
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, reported)
        }
    }

    // Attach the coroutine context as a suppressed exception to the thrown exception.
    try {
        exception.addSuppressed(ContextSnapshotException(context))
    } catch (_: Throwable) {
    }

    Thread.currentThread().run {
        uncaughtExceptionHandler.uncaughtException(this, exception)
    }
}
