// Stand-in for the PRO-KEY app's licence service (another app); it always refuses (see the class comment).
package jp.sysara.pandora.license

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Stand-in for the PRO-KEY app's licence service (action jp.sysara.pandora.license.CheckLicense in
 * package jp.sysara.pandora.jota.plus.prokey, another app, not installed here). It always refuses:
 * each request is answered with the "not licensed" code and no signature, as only the key's maker
 * can sign an answer, so LicenseReceiver stores no licence. Nothing binds it unless a test hands it
 * to LicenseChecker2's binding.
 */
class ProKeyLicenseService : Service() {
    override fun onBind(intent: Intent): IBinder = object : ILicense.Stub() {
        override fun checkLicense(nonce: Long) {
            sendBroadcast(
                Intent("jp.sysara.pandora.aa.a2")
                    .setPackage("jp.sysara.pandora.jota.plus")
                    .putExtra("inapp_signed_data", "1|$nonce|jp.sysara.pandora.jota.plus.prokey|||")
            )
        }
    }
}
