/*
 * Starts a backup cleanup with a fixed threshold chosen by mode.
 */
package app.rescue

import android.content.DialogInterface

import jp.sysara.pandora.rescuecenter.RescueCenterActivity

/**
 * Dialog click listener that passes 0 or 30 to [RescueCenterActivity.cleanUpBackups].
 */
class RestoreClickListener(
    val activity: RescueCenterActivity,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        // Mode 0 passes 0; every other mode value, not only 1, passes 30.
        when (mode) {
            0 -> activity.cleanUpBackups(0L)
            else -> activity.cleanUpBackups(30L)
        }
    }
}
