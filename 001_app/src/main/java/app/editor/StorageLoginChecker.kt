package app.editor

import android.content.pm.PackageManager
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

class StorageLoginChecker(private val activity: FileSelectorActivity, private val packageManager: PackageManager) {

    /**
     * Refreshes connector state and then fixes the storage label and path. It then lists installed
     * connectors that are not logged in.
     */
    suspend operator fun invoke() {
        // Waits for InstalledAppsCheckTask to finish before the connector list is rebuilt.
        CoroutineUtils.withContext(Dispatchers.IO, InstalledAppsCheckTask(activity,packageManager))
        activity.updateConnectors()
        val currentScheme = activity.fileManager.getScheme(activity.currentPath)
        val selectedConnector = activity.connectors.firstOrNull {
            it.prefix == currentScheme && it.loggedIn
        }
        // A connector matches only if its prefix equals the current scheme and it is logged in.
        // The fallback calls first(), so connectors must not be empty.
        if (selectedConnector != null) {
            activity.storageNameView?.setText(selectedConnector.displayName)
        } else {
            // The current location is not available any more, so fall back to the first storage.
            activity.storageNameView?.setText(activity.connectors.first().displayName)
            activity.currentPath = activity.fileManager.getRootPath("")
            activity.refreshList()
        }
        // All matching names are joined with commas into one message.
        val notLoginApps = activity.connectors.filter { it.installed && !it.loggedIn }
        if (notLoginApps.isNotEmpty()) {
            val msg = activity.getString(
                R.string.message_storage_not_login,
                notLoginApps.joinToString(separator=",", transform={it.displayName})
            )
            FileSelectorActivity.showMessage(activity, msg,
                0,
                true,
                10)
        }
    }

}
