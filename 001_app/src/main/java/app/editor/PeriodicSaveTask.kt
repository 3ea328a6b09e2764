/*
 * A suspend loop that waits a minute, saves and repeats; it ends only when its coroutine is
 * cancelled.
 */
package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Periodic save (settings.periodicSave): runs EditorFragment.autoSave once a minute until the job
 * is cancelled (updateFabAndAutoSave starts a new one each time).
 */
class PeriodicSaveTask(private val owner: EditorFragment) : suspend (CoroutineScope) -> Unit {
    // EditorFragment passes an unused continuation slot last.
    constructor(owner: EditorFragment, unused: Any?) : this(owner)

    override suspend operator fun invoke(scope: CoroutineScope) {
        while (true) {
            // Waiting first means the first save comes a minute after start; cancellation takes
            // effect here.
            delay(INTERVAL_MS)
            owner.autoSave()
        }
    }

    companion object {
        const val INTERVAL_MS = 60_000L
    }
}
