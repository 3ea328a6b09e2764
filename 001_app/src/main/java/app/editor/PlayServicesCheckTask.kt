/*
 * After twenty seconds, and only if CoroutineUtils.checkLicense() returns false, asks
 * GoogleApiAvailability for the Play services status of the host activity. It then shows the
 * matching error dialog with a dismiss listener attached. A null dialog, or an exception while
 * showing it, ends the task with nothing shown.
 */
package app.editor

import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import jp.sysara.pandora.text.CoroutineUtils

/**
 * Checks if Google Play Services is available and shows an error dialog if not.
 */
class PlayServicesCheckTask(private val host: EditorFragment) {
    suspend fun run(coroutineScope: CoroutineScope) {
        delay(20000L)
        if (!CoroutineUtils.checkLicense()) {
            val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host.activity)
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(host.activity, code, 0)
            if (dialog != null) {
                try {
                    dialog.setOnDismissListener(ExitOnDismissListener(host.activity))
                    dialog.show()
                } catch (e: Exception) {
                }
            }
        }
    }
}
