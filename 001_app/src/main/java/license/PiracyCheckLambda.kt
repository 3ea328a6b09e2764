/*
 * Waits five seconds, then calls verifyLicense with fixed strings; a non-null result shows a toast
 * and kills its own process three seconds later.
 */
package license

import android.os.Process
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.delay

class PiracyCheckLambda(
    private val activity: AppCompatActivity,
) {
        /**
         * Must be called from a coroutine; delay suspends without blocking the thread.
         */
        suspend fun run() {
            delay(5000L)
            val license = LicenseUtil.verifyLicense(
                activity,
                "hfisuhuiohiou",
                "basiufabubas"
            )
            if (license != null) {
                Toast.makeText(activity, "Detected a piracy...", Toast.LENGTH_LONG).show()
                delay(3000L)
                Process.killProcess(Process.myPid())
            }
        }
}
