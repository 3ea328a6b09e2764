/*
 * Wraps a source flow. Modes 0 and 1 wrap each collector in a WindowFlowCollector of the same
 * mode. Any other mode casts argument to a two-argument predicate and hands it to p_2 with a flag.
 */
package app.windowlayout

import app.flow.e_2
import app.flow.f_2
import app.flow.p_2
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

class WindowFlow(
    private val source: e_2,
    private val argument: Any,
    private val mode: Int
) : e_2 {
    override suspend fun a(collector: f_2) {
        when (mode) {
            0 -> source.a(WindowFlowCollector(collector, argument, 0))
            1 -> source.a(WindowFlowCollector(collector, argument, 1))
            else -> {
                // Created inside each call, so every collection starts with its own flag.
                val isFirst = Ref.BooleanRef()
                source.a(p_2(isFirst, collector, argument as Function2<Any?, Any?, Boolean>))
            }
        }
    }
}
