/*
 * Refreshes each entry from activity.getRemoteApps(), setting installed from a PackageManager
 * lookup of its package name. It sets loggedIn only for installed apps, by pinging the connection
 * for the entry's prefix. Results are written into the entries; the returned collection holds only
 * Unit values.
 */
package app.editor

import android.content.pm.PackageManager
import jp.sysara.pandora.jotaplus.FileSelectorActivity

/**
 * Check installed application settings for remote files.
 */
class InstalledAppsCheckTask(
    private val activity: FileSelectorActivity,
    private val packageManager: PackageManager
) {
    fun run(): Collection<Unit> {
        val results = activity.getRemoteApps()
        return results.map { appInfo ->
            val prefix = appInfo.prefix
            try {
                packageManager.getPackageInfo(appInfo.packageName, 0)
                appInfo.installed = true
            } catch (e: PackageManager.NameNotFoundException) {
                appInfo.installed = false
            }
            if (appInfo.installed) {
                val conn = activity.fileManager.getConnection(prefix)
                appInfo.loggedIn = try {
                    // A missing connection or adapter, or any exception from ping, counts as not
                    // logged in.
                    conn?.adapter?.ping() ?: false
                } catch (e: Exception) {
                    false
                }
            } else {
                appInfo.loggedIn = false
            }
        }
    }
}
