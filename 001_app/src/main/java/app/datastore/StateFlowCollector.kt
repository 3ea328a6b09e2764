/*
 * Reflects a boolean busy flag on an activity: true shows the progress bar and sets window flag
 * 16, false hides it with GONE and clears that flag.
 */
package app.datastore

import android.view.View
import android.widget.ProgressBar
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaActivity
import kotlinx.coroutines.flow.FlowCollector

class StateFlowCollector(val target: Any?, val kind: Int) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            else -> {
                val bool = value as Boolean
                val activity = target as JotaActivity
                // The priorProgressBar view is preferred; when neither view exists the value is
                // ignored and the window flags stay as they were.
                val progressBar = activity.findViewById<ProgressBar>(R.id.priorProgressBar)
                    ?: activity.findViewById<ProgressBar>(R.id.progressBar)

                if (progressBar != null) {
                    if (bool) {
                        progressBar.visibility = View.VISIBLE
                        activity.window.setFlags(16, 16)
                    } else {
                        progressBar.visibility = View.GONE
                        activity.window.clearFlags(16)
                    }
                }
            }
        }
    }
}
