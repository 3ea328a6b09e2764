package app.editor

import app.datastore.StateFlowCollector
import app.filepicker.contract.FlowHolder
import app.flow.FlowWrapper
import jp.sysara.pandora.jotaplus.JotaActivity

class StartupLauncher(private val mainActivity: JotaActivity) {
    /**
     * Collects the shared flow with a collector bound to the activity.
     *
     * The collection never completes normally.
     */

    suspend fun run() {
        // The wrapper is read from FlowHolder anew on each call.
        val flow: FlowWrapper = FlowHolder.flowWrapper
        // A fresh collector is made per call and holds the activity for as long as collection
        // runs.
        val startupStateCollectorScope = StateFlowCollector(mainActivity, 2)
        flow.source.transform(startupStateCollectorScope)
    }
}
