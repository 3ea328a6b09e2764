package license

import android.os.Process
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import g6.m0_2

class PiracyCheckLambda(
    private val activity: AppCompatActivity,
) {
        suspend fun run() {
            m0_2.a(5000L)
            val license = LicenseUtil.verifyLicense(
                activity,
                "hfisuhuiohiou",
                "basiufabubas"
            )
            if (license != null) {
                Toast.makeText(activity, "Detected a piracy...", Toast.LENGTH_LONG).show()
                m0_2.a(3000L)
                Process.killProcess(Process.myPid())
            }
        }
}
