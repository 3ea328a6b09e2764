/*
 * Shows a long snackbar with the message over the activity's root view. It is anchored to the
 * anchor view of the second activity reference, and its text and background colors are resolved
 * from the given color resource ids.
 */
package app.editor

import com.google.android.material.snackbar.Snackbar
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class ShowSnackbarCoroutine(val activity: FileSelectorActivity, val message: String, val activityRef: FileSelectorActivity, val textColor: Int, val backgroundColor: Int) {
    fun run() {
        val activity = this.activity
        val snackbar = Snackbar.make(activity.findViewById(R.id.activity_root), this.message, Snackbar.LENGTH_LONG)
        snackbar.setAnchorView(this.activityRef.binding.anchorView)
        snackbar.view.setBackgroundColor(activity.getColor(this.backgroundColor))
        snackbar.setTextColor(activity.getColor(this.textColor))
        snackbar.show()
    }
}
