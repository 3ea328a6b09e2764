/*
 * Parks a collector until setValue marks its slot, with the slot state serving as a lock-free
 * handshake between the two sides.
 */
package app.flow

import coroutines.ResumableContinuation
import sharedflow.AbstractSlot
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/**
 * Slot of a collector. Its state is [LoadStates.noneState], [LoadStates.pendingState]
 * or the continuation of the suspended collector.
 */
class WaiterSlot:AbstractSlot() {
    suspend fun await()
    {
        suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
            val continuation = ResumableContinuation<Unit>(1, uCont.intercepted())
            continuation.initCancellability()
            val state = LoadStates.noneState
            // The CAS succeeds only from noneState; any other state means setValue got there
            // first.
            if (!stateUpdater.compareAndSet(this, state, continuation)) {
                // Already have a pending value. Use it asap
                continuation.resume(Unit)
            }
            // This is returned from the block, and suspendCoroutineUninterceptedOrReturn uses it
            // to suspend the caller or to continue at once.
            continuation.getResult()
        }
    }

    companion object
    {
        @JvmField
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            WaiterSlot::class.java, Any::class.java, "_state"
        )
    }
    @Volatile
    private var _state: Any? = null
}
