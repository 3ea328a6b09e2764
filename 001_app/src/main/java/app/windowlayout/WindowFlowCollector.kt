/*
 * Adapts values on their way to delegate. In mode 0 it takes the a field of a k0_2 and forwards
 * its first element that is a j_2. Any other mode reads y_2.a from an h_2 as a nullable String and
 * forwards it wrapped in p_2.
 */
package app.windowlayout

import androidx.window.layout.j_2
import androidx.window.layout.k0_2
import i5.p_2
import i5.y_2
import j0.h_2
import app.flow.f_2

class WindowFlowCollector(
    private val delegate: f_2,
    private val argument: Any?,
    private val mode: Int
) : f_2 {
    override suspend fun b(value: Any?) {
        when (mode) {
            0 -> {
                val candidate = (value as k0_2).a
                val folding = (candidate as Iterable<*>).firstNotNullOfOrNull { it as? j_2 }

                // When the list has no j_2 element, nothing is emitted for this value.
                if (folding != null) {
                    delegate.b(folding)
                }
            }
            else -> {
                val preferences = value as h_2
                val wrapped = p_2(
                    preferences.a(y_2.a) as String?
                )
                delegate.b(wrapped)
            }
        }
    }
}
