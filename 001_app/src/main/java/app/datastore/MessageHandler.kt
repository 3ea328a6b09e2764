/*
 * Fails a pending update message whose scope ended, using the supplied throwable or, when none is
 * given, a CancellationException; other message types are ignored. One shared INSTANCE serves
 * every call.
 */
package app.datastore

import app.datastore.p_2
import app.datastore.q_2
import g6.x1_2
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

class MessageHandler(arity: Int) : Lambda<Unit>(arity), (q_2, Throwable?) -> Unit {

    override fun invoke(msg: q_2, ex: Throwable?) {
        if (msg is p_2) {
            val throwable = ex ?: CancellationException("DataStore scope was cancelled before updateData could complete")
            val job: x1_2 = msg.b as g6.o_2
            val exceptionMessage = g6.q_2(throwable, false)
            // Completes the pending update exceptionally, retrying while the job state keeps changing.
            var state: Any?
            do {
                // Each pass offers the wrapped throwable against the job's current state; l or m
                // ends without afterCompletion, n repeats, anything else is passed on.
                state = job.H(job.y(), exceptionMessage)
                if (state === g6.g0_2.l || state === g6.g0_2.m) {
                    return
                }
            } while (state === g6.g0_2.n)
            job.afterCompletion(state)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = MessageHandler(2)
    }
}
