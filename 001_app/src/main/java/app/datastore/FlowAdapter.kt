/*
 * Adapts either an upstream flow or a suspending block into a collectable flow, chosen by which
 * constructor was used.
 */
package app.datastore

import k6.h_2
import kotlin.coroutines.coroutineContext

class FlowAdapter private constructor(val kind: Int, val source: Any) : j6.e_2<Any?> {

    constructor(upstream: e1.d_2) : this(0, upstream)

    constructor(block: suspend j6.f_2<Any?>.() -> Unit) : this(1, block)

    override suspend fun a(collector: j6.f_2<Any?>) {
        when (kind) {
            0 -> {
                val flow = source as j6.e_2<Any?>
                flow.a(StateFlowCollector(collector, 0))
            }
            else -> {
                // The block emits through a wrapper bound to the calling coroutine's context, and
                // the finally releases it even when the block throws or is cancelled.
                val safeFlowCollector = h_2(collector, coroutineContext)
                try {
                    val block = source as suspend j6.f_2<Any?>.() -> Unit
                    block.invoke(safeFlowCollector)
                } finally {
                    safeFlowCollector.releaseIntercepted()
                }
            }
        }
    }
}
