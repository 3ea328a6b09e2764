// kept out of the build: library internals merged into StateFlowCollector.kt, nothing calls them

package app.datastore

import app.datastore.c_2
import app.datastore.j_2
import app.datastore.k_2
import app.datastore.n0_2
import app.datastore.o0_2

/**
 * kind picks what b does with each value: kind 0 unwraps a state for a downstream collector, kind
 * 1 stores it, and other kinds drop it.
 */
internal class StateFlowCollectorInternals(val target: Any?, val kind: Int) : j6.f_2<Any?> {

    override suspend fun b(value: Any?) {
        when (kind) {
            0 -> {
                // Only c_2 passes its payload on, and the emission suspends until the downstream
                // collector has taken it.
                val collector = target as j6.f_2<Any?>
                // Failure states rethrow their cause, and c_2 emits its payload. o0_2 is not
                // expected to reach a collector.
                when (val state = value as n0_2) {
                    is k_2 -> throw state.a
                    is j_2 -> throw state.a
                    is c_2 -> collector.b(state.a)
                    is o0_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542".toString())
                }
            }
            1 -> {
                // Kind 1 emits nothing downstream.
                val b = value as i5.p_2
                (target as i5.d0_2).c.set(b)
            }
        }
    }
}
