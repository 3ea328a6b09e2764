package app.rescue

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.rescuecenter.RescueCenterActivity

import java.io.File

/**
 * Supplies, by kind, the activity, the "mode" extra, the snapshot directory
 * or the title resource for the current mode.
 */
class RescueParamLambda(private val activity: RescueCenterActivity, private val kind: Int) : () -> Any? {
    /**
     * kind 0 gives the activity, 1 the raw "mode" extra (may be null), 2 the snapshot directory,
     * any other the title resource.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> activity
        1 -> activity.intent.getStringExtra("mode")
        // Unknown or null modes fall back to the editing-text directory.
        2 -> when (activity.mode.value) {
            "PARAM_EDITING_TEXT" -> File(activity.filesDir, "snapshot")
            "PARAM_SAVED_FILE" -> File(activity.filesDir, "filesnapshot")
            else -> File(activity.filesDir, "snapshot")
        }
        else -> when (activity.mode.value) {
            "PARAM_EDITING_TEXT" -> R.string.label_restore_editing_text
            "PARAM_SAVED_FILE" -> R.string.label_restore_saved_file
            else -> R.string.label_restore_editing_text
        }
    }
}
