/*
 * Receives the results of two permission requests, told apart by the type given at construction.
 * Type 0 starts folder access when the permission is granted. When it is denied, it shows a denial
 * dialog, with a flag saying whether a rationale should be shown. Every other type treats the
 * result as the notification permission and, once it is granted, registers the save-failure
 * notification channel.
 */
package app.editor

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.activity.result.ActivityResultCallback
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Main
import config.AppFlags

class MainResultCallback(private val main: Main, private val type: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when(type){
            0->{
                // A result that is not a Boolean makes this cast throw.
                val aBoolean = result as Boolean
                if (aBoolean) {
                    main.notificationHelper.startFolderAccess()
                } else if (main.shouldShowRequestPermissionRationale(main.permissions)) {
                    main.notificationHelper.showPermissionDeniedDialog(true)
                } else {
                    main.notificationHelper.showPermissionDeniedDialog(false)
                }
            }
            else->{
                // Reached for any type other than 0.
                val isGranted = result as Boolean
                if (isGranted) {
                    val helper = main.notificationHelper
                    val context = helper.appContext
                    val name = helper.activity.getString(R.string.app_name)
                    // Create the notification channel on versions that support it
                    if (AppFlags.isAndroidO) {
                        val manager = context.getSystemService(NotificationManager::class.java)
                        // The id is the one the save-failure notification posts to.
                        val channel = NotificationChannel("save-fail-channel", name, NotificationManager.IMPORTANCE_DEFAULT)
                        // Creating a channel again with the same id does not add a duplicate.
                        manager.createNotificationChannel(channel)
                    }
                }
            }
        }
    }

}
