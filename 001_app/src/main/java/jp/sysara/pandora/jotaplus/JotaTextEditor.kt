package jp.sysara.pandora.jotaplus

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import java.io.File
import java.util.UUID
import license.LicenseUtil
import license.ObfuscatedPreferences
import license.StringObfuscator

class JotaTextEditor : Application() {

    override fun onCreate() {
        super.onCreate()
        sContext = this
        sTempDirectory = File(cacheDir, "temp").apply { mkdirs() }
        initPreferences(this)
    }

    companion object {
        @JvmField var sContext: Context? = null
        @JvmField var sTempDirectory: File? = null
        @JvmField var sPrefObufuscator: ObfuscatedPreferences? = null

        // The licence and trial store, keyed with the per-install uuid
        @JvmStatic
        fun initPreferences(ctx: Context) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)
            var uuid = sharedPreferences.getString("uuid", null)
            if (uuid == null) {
                uuid = UUID.randomUUID().toString()
                sharedPreferences.edit().putString("uuid", uuid).apply()
            }
            val personalDiary = ctx.getSharedPreferences("trashrecord", Context.MODE_PRIVATE)
            sPrefObufuscator = ObfuscatedPreferences(personalDiary, StringObfuscator(uuid, LicenseUtil.saltBytes))
        }
    }
}
