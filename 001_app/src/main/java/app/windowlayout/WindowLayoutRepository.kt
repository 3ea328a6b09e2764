/*
 * Holds the window tracker and executor given at construction, plus job and listener slots that
 * start null and can be reassigned.
 */
package app.windowlayout

import androidx.window.layout.g0_2
import androidx.window.layout.j0_2
import g6.f2_2
import java.util.concurrent.Executor

class WindowLayoutRepository(
    windowInfoTracker: j0_2,
    executor: Executor
) {
    val executor: Executor
    var job: f2_2? = null
    var listener: WindowLayoutListener? = null
    val tracker: g0_2

    init {
        // The parameter is a j0_2, but the field is typed g0_2, so readers must cast it back.
        this.tracker = windowInfoTracker
        this.executor = executor
    }
}
