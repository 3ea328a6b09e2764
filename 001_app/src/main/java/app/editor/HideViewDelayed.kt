package app.editor

import android.view.View
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

class HideViewDelayed(private val view: View, private val delayMillis: Long) {
    /**
     * Hides the view after the configured delay has elapsed.
     *
     * Only a weak reference to the view is kept while waiting; the view is then set to GONE and the weak reference cleared.
     */

    suspend fun run() {
        val weakrf = WeakReference(view)
        // If the coroutine is cancelled during this delay, delay throws and the view stays
        // visible.
        delay(delayMillis)
        val x = weakrf.get()
        if (x != null) {
            x.visibility = View.GONE
            weakrf.clear()
        }
    }
}
