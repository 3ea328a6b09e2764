/*
 * Runs FileSelectorLoadTask for the activity on the IO dispatcher and suspends the caller until it
 * finishes.
 */
package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileSelectorSetupTask(private val activity: FileSelectorActivity) {

    suspend operator fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            // The load task receives the withContext scope, not the caller's scope.
            FileSelectorLoadTask(activity)(this)
        }
    }
}
