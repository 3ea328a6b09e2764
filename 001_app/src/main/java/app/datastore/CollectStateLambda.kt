package app.datastore

import app.datastore.c_2
import app.datastore.m0_2
import app.datastore.n0_2
import app.datastore.o_2

object CollectStateLambda {

    suspend fun m0_2.collectState(collector: j6.f_2<Any?>) {
        val value = this.g.value as n0_2
        // Without data, a read is requested carrying the state seen, so the read handler retries
        // only that failure.
        if (value !is c_2) {
            this.i.s(o_2(value))
        }
        // Skips the state that was current when collection started, unless it is already final or holds data.
        val unchanged: suspend (n0_2) -> Boolean = { candidate -> StateCompareLambda.isUnchanged(value, candidate) }
        val remaining = e1.d_2(this.g, unchanged, 2)
        // Each remaining state reaches the collector unwrapped by StateFlowCollector kind 0.
        val adapter = FlowAdapter(remaining)
        adapter.a(collector)
    }
}
