/*
 * Holds one current value and lets any number of collectors follow it, each collector holding a
 * WaiterSlot from the slot holder base class. setValue stores the value atomically, then walks the
 * slots, marking idle ones as pending or resuming a collector suspended in await. transform is the
 * collector side: it emits the value when it differs from the last one seen, then either uses a
 * pending mark or suspends until setValue resumes it. A null value is stored as NullSentinel.NULL
 * and turned back into null on every read.
 */
package app.flow

import coroutines.Job
import coroutines.ResumableContinuation
import sharedflow.AbstractSlotHolder
import sharedflow.NullSentinel
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

class SlotStateHolder (value: Any?) : AbstractSlotHolder<WaiterSlot>(), Flow,
    SuspendTransform
{
    // Stays even while no setValue is notifying slots and odd while one is; each change made
    // during a notification adds 2, so the notifier can tell that it must pass over the slots
    // again.
    @JvmField
    var version : Int = 0

    override suspend fun transform(suspendconsumer: SuspendConsumer): Any? = with(suspendconsumer) {
        val slot = allocateSlot()
        try {
            val job = coroutineContext[Job.Key]
            var last: Any? = null
            while (true) {
                val value = stateUpdater[this@SlotStateHolder]
                if (job != null && !job.isActive) throw job.cancellationException()
                // Emitting only on a changed value means a collector that missed several updates
                // sees just the latest one. The check uses equality, not identity, and last ==
                // null makes the first read always emit.
                if (last == null || last != value) {
                    last = value
                    accept(if (value === NullSentinel.NULL) null else value)
                }
                // A pending update is consumed at once, otherwise wait for the next one
                if (WaiterSlot.stateUpdater.getAndSet(slot, LoadStates.noneState)!! !== LoadStates.pendingState) {
                    slot.await()
                }
            }
        } finally {
            // Also runs on cancellation, so a cancelled collector returns its slot and setValue
            // stops visiting it.
            freeSlot(slot)
        }
    }

    override suspend fun accept(value: Any?) {
        setValue(value)
    }

    fun setValue(value: Any?)
    {
        val value = value ?: NullSentinel.NULL
        var version: Int
        var slots: Array<WaiterSlot?>?
        synchronized(this)
        {
            // An equal value returns before the version changes, so no collector is woken.
            if (stateUpdater[this] == value) return
            stateUpdater[this] = value
            version = this.version
            // An odd version means another call is already notifying the slots
            if (version and 1 != 0)
            {
                // Example: version 5 becomes 7; it stays odd, and the running notifier sees the
                // change when it compares versions.
                this.version = version + 2
                return
            }
            // The version becomes odd, making this call the notifier; slots are copied under the
            // lock so the walk below runs without holding it.
            version++
            this.version = version
            slots = getSlots()
        }

        do {
            slots?.forEach {
                if (it != null) it@ while (true) {
                    // A slot whose state is still null, its initial value, is skipped.
                    val state = WaiterSlot.stateUpdater[it] ?: break@it
                    if (state === LoadStates.pendingState)
                        break@it
                    if (state === LoadStates.noneState) {
                        // Setting none to pending tells a collector that sits between emitting and
                        // awaiting that a new value exists, so its getAndSet sees pending and it
                        // loops again without suspending.
                        if (WaiterSlot.stateUpdater.compareAndSet(it, state, LoadStates.pendingState)) {
                            break@it
                        }
                        else continue@it
                    } else {
                        // The state is cleared before the resume, so each parked continuation is
                        // resumed once; if the CAS loses a race, the slot is read again.
                        if (WaiterSlot.stateUpdater.compareAndSet(it, state, LoadStates.noneState)) {
                            (state as ResumableContinuation<Unit>).resume(Unit)
                            break@it
                        } else continue@it
                    }
                }
            }

            synchronized(this)
            {
                val updated = this.version
                // Example: this call made the version 5 and another setValue raised it to 7 during
                // the walk, so the slots are walked again expecting 7; with no further change, 7 +
                // 1 = 8 leaves it even.
                if (updated != version) {
                    slots = getSlots()
                    version = updated
                } else {
                    this.version = version + 1
                    return
                }
            }
        } while (true)
    }

    override fun createSlot() = WaiterSlot()
    override fun createSlotArray(size: Int) = arrayOfNulls<WaiterSlot>(size)

    override fun getValue() = stateUpdater[this].let { if (it === NullSentinel.NULL) null else it }
    @Volatile
    private var _state: Any? = value

    companion object
    {

        @JvmField
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SlotStateHolder::class.java, Any::class.java, "_state"
        )
    }
}
