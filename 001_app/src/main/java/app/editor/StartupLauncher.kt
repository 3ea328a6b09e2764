package app.editor

import app.datastore.StateFlowCollector
import app.filepicker.contract.ProgressState
import jp.sysara.pandora.jotaplus.JotaActivity
import kotlinx.coroutines.flow.StateFlow

class StartupLauncher(private val mainActivity: JotaActivity) {
    /**
     * Collects the shared busy flag with a collector bound to the activity.
     *
     * The collection never completes normally.
     */

    suspend fun run() {
        // The flag is read from ProgressState anew on each call.
        val flow: StateFlow<Boolean> = ProgressState.busy
        // A fresh collector is made per call and holds the activity for as long as collection
        // runs.
        val startupStateCollectorScope = StateFlowCollector(mainActivity, 2)
        flow.collect(startupStateCollectorScope)
    }
}
