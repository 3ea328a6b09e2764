/*
 * Process-wide start-up: sets the shared context and the temp folder once, then runs the licence
 * setup and the licence check in that order.
 */
package jp.sysara.pandora.jotaplus

import android.app.Application
import android.content.Context
import app.license.LicenseChecker2
import java.io.File
import license.ObfuscatedPreferences

class JotaTextEditor : Application() {

    override fun onCreate() {
        super.onCreate()
        sContext = this
        // The result of mkdirs is not read, so sTempDirectory points at cacheDir/temp whether the
        // folder was created or already existed.
        sTempDirectory = File(cacheDir, "temp").apply { mkdirs() }
        // The licence and trial store, keyed with the per-install uuid; then the PRO-KEY check
        LicenseChecker2.initPreferences(this)
        LicenseChecker2.checkLicense(this)
    }

    companion object {
        @JvmField var sContext: Context? = null
        @JvmField var sTempDirectory: File? = null
        @JvmField var sPrefObufuscator: ObfuscatedPreferences? = null
    }
}
