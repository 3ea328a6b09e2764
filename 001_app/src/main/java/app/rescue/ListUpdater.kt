/*
 * Loads the backup list on Dispatchers.IO and assigns it to the activity adapter; a failure leaves
 * the adapter data unchanged.
 */
package app.rescue

import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ListUpdater(private val activity: RescueCenterActivity) {
    suspend fun update() {
        try {
            val ad = activity.adapter
            ad.data = withContext(Dispatchers.IO) { FileListLoader(activity).load() }
        } catch (e: Exception) { }
    }
}
