// Copies of kotlinx.coroutines internals (withContext, launch, channels, flow collection, segments,
// exception handling) that came with CoroutineUtils.kt. The app uses the real kotlinx.coroutines
// library through CoroutineUtils instead; this file stays out of the build.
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
    // A throw from `block` becomes a `CompletedExceptionally` state, so failures and results both
    // pass through `makeCompletingOnce`.
    val result = try {
        function.invoke(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    // The suspension marker is passed straight up to the caller.
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = scope.makeCompletingOnce(result)
    // The result is in but children of the scope are still running, so the caller suspends as
    // well.
    if (state === JobStates.COMPLETING_WAITING_CHILDREN) {
        return COROUTINE_SUSPENDED
    }
    // A failed completion is rethrown to the caller rather than returned.
    if (state is CompletedExceptionally) {
        throw state.cause
    }
    // Otherwise the completed state is unboxed into the plain result.
    return JobStates.unboxState(state)
}

/**
 * Runs [block] in [context] and returns its result, switching dispatchers only when the
 * continuation interceptor differs from the caller's.
 */
suspend fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? =
    suspendCoroutineUninterceptedOrReturn { uCont: Continuation<Any?> ->
        val oldContext = uCont.context
        // A context with no copyable elements is simply added on; otherwise `foldCopies` merges
        // the copyable elements from both sides.
        val newContext = if (!context.fold(false, ContextFolds.HAS_COPYABLE_ELEMENTS)) {
            oldContext + context
        } else {
            CoroutineContexts.foldCopies(oldContext, context, false)
        }
        val job = newContext[JobKey.INSTANCE]
        // A job in the merged context that is no longer active makes the call fail before `block`
        // runs.
        if (job != null && !job.isActive()) {
            throw job.getCancellationException()
        }
        // The context is unchanged, so `block` runs in place in a `ScopeCoroutine`.
        if (newContext === oldContext) {
            val coroutine = ScopeCoroutine(uCont, newContext)
            return@suspendCoroutineUninterceptedOrReturn startCoroutineUndispatchedOrReturn(coroutine, coroutine, block)
        }
        // A different interceptor means another dispatcher: `block` is started there and may
        // already have finished by the time the loop below checks.
        if (newContext[ContinuationInterceptor] != oldContext[ContinuationInterceptor]) {
            val coroutine = DispatchedCoroutine(uCont, newContext)
            CoroutineStarter.startCoroutineCancellable(block, coroutine, coroutine)
            // Takes the result if the coroutine already completed, otherwise marks it as suspended
            while (true) {
                val decisionUpdater = DispatchedCoroutine.DECISION
                // Decision 0 is swapped for 1 and the caller suspends. Decision 2 means the result
                // can be read now. Any other value throws. The CAS only loops again when the
                // decision changed between the read and the swap.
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
        // Same interceptor but other elements: `block` runs undispatched on this thread with the
        // new context's thread-local values installed. They are restored in the `finally` even if
        // `block` throws.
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
            // -2 with the default overflow uses `ChannelDefaults`' capacity; with another mode it
            // becomes a one-slot `ConflatedChannel`.
            BufferedChannel(ChannelDefaults.CHANNEL_DEFAULT_CAPACITY, null)
        else
            ConflatedChannel(1, onBufferOverflow, null)

    -1 -> {
        // Conflated capacity with a non-default overflow mode fails with
        // `IllegalArgumentException`.
        require(onBufferOverflow == 1) {
            "CONFLATED capacity cannot be used with non-default onBufferOverflow"
        }
        ConflatedChannel(1, 2, null)
    }
    0 -> if (onBufferOverflow == 1) BufferedChannel(0, null) else ConflatedChannel(1, onBufferOverflow, null)
    // Unlimited capacity ignores `onBufferOverflow`.
    Int.MAX_VALUE -> BufferedChannel(Int.MAX_VALUE, null)

    else -> {
        // Example: capacity 8 gives `BufferedChannel(8)` with overflow 1, and `ConflatedChannel(8,
        // mode)` with any other mode.
        if (onBufferOverflow == 1) {
            BufferedChannel(capacity, null)
        } else {
            ConflatedChannel(capacity, onBufferOverflow, null)
        }
    }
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
    // Example: flags 3 gives an empty extra context and start mode 1; flags 0 keeps the dispatcher
    // and start mode 0.
    if ((flags and 1) != 0) {
        context = EmptyCoroutineContext
    }
    val startMode = if ((flags and 2) != 0) 1 else 0
    // The scope's context and the extra one are merged, with copyable elements folded in.
    var newContext = CoroutineContexts.foldCopies(scope.getCoroutineContext(), context, true)
    val defaultDispatcher = Dispatchers.DEFAULT
    // When the merge leaves no interceptor, the default dispatcher is added; a context that
    // already is the default dispatcher is left as it is.
    if (newContext !== defaultDispatcher && newContext[ContinuationInterceptor] == null) {
        newContext = newContext + defaultDispatcher
    }
    val coroutine = if (startMode == 2) {
        LazyLaunchCoroutine(newContext, function)
    } else {
        LaunchCoroutine(newContext, true)
    }
    // The coroutine is passed both as the receiver and as the completion of `function`.
    coroutine.start(startMode, coroutine, function)
    return coroutine
}

/**
 * Builds the context the same way as `launchDispatched` with an empty extra context, but always
 * uses start mode 1 and returns a `DeferredCoroutine`.
 */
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
    // A completed task answers without suspending; its exception is checked before its
    // cancellation.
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
        // The listener runs on `ExecutorHolder`'s executor and is handed the continuation to
        // complete from the task.
        task.addOnCompleteListener(ExecutorHolder.EXECUTOR, CompletionListener(cancellable))
        // Whatever `getResult` returns is handed back by `suspendCoroutineUninterceptedOrReturn`,
        // either a value or the suspension marker.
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
        // The first failure, or one that already is the cause of `exception`, becomes a new `v_2`
        // naming the element. Later failures are added to the existing one as suppressed, so a run
        // of failing calls ends up in one exception.
        if (exception == null || exception.cause === e) {
            return v_2("Exception in undelivered element handler for $element", e)
        }
        exception.addSuppressed(e)
    }
    // When `function` succeeds, `exception` is returned unchanged, possibly null.
    return exception
}

/**
 * Collects [flow] into [collector] and returns the upstream exception, or null when the flow completed.
 * Exceptions from downstream and cancellation are rethrown.
 */
suspend fun catchImpl(flow: Flow, collector: FlowCollector): Throwable? {
    // `ConsumerCollector` is given this ref to hold an exception seen from downstream, so that it
    // can be told apart from an upstream failure.
    val fromDownstream = Ref.ObjectRef<Throwable?>()
    try {
        flow.collect(ConsumerCollector(collector, fromDownstream))
        return null
    } catch (e: Throwable) {
        val downstream = fromDownstream.element
        // When `e` is the recorded downstream exception, or the job's own cancellation cause, it
        // is rethrown as it is.
        if (downstream == null || downstream != e) {
            val job = coroutineContext[JobKey.INSTANCE]
            val cancellationCause = if (job != null && job.isCancelled()) job.getCancellationException() else null
            if (cancellationCause == null || cancellationCause != e) {
                // Nothing was recorded downstream, so `e` is an upstream failure and is returned
                // for the caller to handle.
                if (downstream == null) {
                    return e
                }
                // Both sides failed: a cancellation is attached to the downstream exception, which
                // is thrown; any other `e` is thrown with the downstream exception suppressed.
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

/**
 * Returns the first value emitted by [flow].
 */
suspend fun first(flow: Flow): Any? {
    val result = Ref.ObjectRef<Any?>()
    // The sentinel tells "nothing emitted" apart from an emitted null.
    result.element = FlowSentinels.NULL
    val collector = FirstCollector(result)
    try {
        flow.collect(collector)
    } catch (e: AbortFlowException) {
        if (e.owner !== collector) {
            throw e
        }
    }
    // A flow that emitted nothing raises `NoSuchElementException`.
    if (result.element === FlowSentinels.NULL) {
        throw NoSuchElementException("Expected at least one element")
    }
    return result.element
}

/**
 * Returns a reusable cancellable continuation claimed from [continuation], or a new one.
 */
fun <T> getCancellableContinuation(continuation: Continuation<T>): CancellableContinuationImpl<*> {
    // Only a `DispatchedContinuation` has a reusable slot; anything else gets a fresh
    // continuation.
    if (continuation !is DispatchedContinuation<*>) {
        return CancellableContinuationImpl(1, continuation)
    }
    var claimed: CancellableContinuationImpl<*>? = null
    outer@ while (true) {
        val updater = DispatchedContinuation.REUSABLE_CONTINUATION
        val state = updater.get(continuation)
        val claimedMarker = ReusableMarkers.REUSABLE_CLAIMED
        // An empty slot is marked claimed, and a new continuation is created at the end.
        if (state == null) {
            updater.set(continuation, claimedMarker)
            claimed = null
            break
        }
        if (state is CancellableContinuationImpl<*>) {
            // A cached continuation is taken with a CAS. The inner loop retries while the slot
            // still holds it, and the outer loop starts over if another thread changed it.
            do {
                if (updater.compareAndSet(continuation, state, claimedMarker)) {
                    claimed = state
                    break@outer
                }
            } while (updater.get(continuation) === state)
            continue
        }
        // A claimed marker or a `Throwable` leaves the slot as it is and the loop reads it again;
        // any other value throws.
        if (state !== claimedMarker && state !is Throwable) {
            throw IllegalStateException("Inconsistent state $state")
        }
    }
    if (claimed != null) {
        val stateUpdater = CancellableContinuationImpl.STATE
        val state = stateUpdater.get(claimed)
        var reusable: CancellableContinuationImpl<*>? = null
        // A claimed continuation that completed with a cancel handler is detached and not reused.
        // Otherwise its decision field and state are reset to active, and it is returned.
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
    // Reached when nothing could be reused.
    return CancellableContinuationImpl(2, continuation)
}

fun checkSegment(segment: Any?): Segment<*> {
    // The `NO_SEGMENT` sentinel fails with `IllegalStateException`; any other value is cast.
    check(segment !== SegmentSentinels.NO_SEGMENT) { "Does not contain segment" }
    return segment as Segment<*>
}

val Any?.isNoSegment: Boolean get() = this === SegmentSentinels.NO_SEGMENT

/**
 * Passes an uncaught coroutine exception to the registered handlers,
 * then to the current thread's uncaught exception handler.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    // Every registered handler sees the exception first. One that throws is reported to this
    // thread's uncaught-exception handler, and the loop goes on.
    for (handler in HandlerRegistry.HANDLERS) {
        try {
            (handler as ExceptionHandlerImpl).handleException(context, exception)
        } catch (t: Throwable) {
            // A handler failure is wrapped unless the handler rethrew the original exception
            val reported = if (exception !== t) {
                // A different exception is wrapped with the original attached as suppressed, so
                // neither is lost.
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
        // `addSuppressed` can throw, so a failure to attach the snapshot is ignored and the
        // exception is still delivered.
        exception.addSuppressed(ContextSnapshotException(context))
    } catch (_: Throwable) {
    }

    // After the handlers, the exception always goes to this thread's uncaught-exception handler as
    // well.
    Thread.currentThread().run {
        uncaughtExceptionHandler.uncaughtException(this, exception)
    }
}

// Text-engine helper (the editor view type it scrolls is not in these sources).
fun scrollToVisibleLines(editorTextView: EditorTextView, layout: LineLayout, scrollX: Int, scrollY: Int) {
    val top = editorTextView.totalPaddingTop + editorTextView.totalPaddingBottom
    // The range runs from the line at the scroll position to the line at the view's bottom, less
    // its vertical padding.
    val startLine = layout.getLineIndex(scrollY)
    val endLine = layout.getLineIndex(editorTextView.height + scrollY - top)

    var minY = Int.MAX_VALUE
    var maxY = 0

    var alignment:LineAlignment? = null

    for (line in startLine..endLine) {
        minY = min(minY.toFloat(), layout.getLineTop(line)).toInt()
        maxY = max(maxY.toFloat(), layout.getLineBottom(line) + extraPadding).toInt()
        // Alignment is taken from the first line of the range only.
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
    // Example: with `visibleWidth` 1000 and `lineWidth` 600, centred lines get a margin of 200 and
    // opposite-aligned ones 400; when `lineWidth` isn't smaller, the margin stays 0.
    if (lineWidth < visibleWidth) {
        if (alignment == LineAlignment.ALIGN_CENTER) {
            marginX = (visibleWidth - lineWidth) / 2
        } else if (alignment == LineAlignment.ALIGN_OPPOSITE) {
            marginX = visibleWidth - lineWidth
        }
    }

    val maxX = maxY - visibleWidth
    val minX = minY

    // `scrollX` is capped at `maxX - marginX`, then raised to at least `minX - marginX`, so the
    // lower bound wins if the two cross.
    val moveToX = max( min(scrollX, maxX-marginX), minX-marginX)

    // Only the horizontal position changes; `scrollY` is kept as given.
    editorTextView.scrollTo(moveToX, scrollY)
}
