/*
 * Builds a flow of window layout values from the repository's tracker and the activity, and
 * filters it through WindowFlow in mode 0. Unless the flow is already a u_2, it is wrapped in d_2,
 * and then collected into a LayoutConsumer for the repository. The call suspends for as long as
 * collection runs.
 */
package app.windowlayout

import android.app.Activity
import androidx.window.layout.i0_2
import androidx.window.layout.j0_2
import app.datastore.y_2
import app.flow.d_2
import app.flow.e_2
import app.flow.i_2
import app.flow.u_2

class WindowLayoutCollector(
    private val repository: WindowLayoutRepository,
    private val activity: Activity
) {
    suspend fun collectWindowLayout() {
        // The tracker field is declared as g0_2, so this cast throws ClassCastException if the
        // repository holds another type.
        val tracker = repository.tracker as j0_2
        val producer = i0_2(tracker, activity, null)
        val adapted = y_2(producer)
        val filtered: e_2 = WindowFlow(adapted, repository, 0)

        val safe: e_2 = when (filtered) {
            is u_2 -> filtered
            else -> {
                val emptyMarker = i_2.a
                val pendingMarker = i_2.b
                // A d_2 whose i and j are already the two marker objects is reused as is, and
                // every other flow gets a new d_2.
                when (filtered) {
                    is d_2 -> if (filtered.i === emptyMarker && filtered.j === pendingMarker) filtered else d_2(filtered)
                    else -> d_2(filtered)
                }
            }
        }

        safe.a(LayoutConsumer(repository))
    }
}
