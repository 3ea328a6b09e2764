package app.editor

import com.google.android.material.snackbar.n_2
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity

/**
 * textColor and backgroundColor are color resource ids resolved through getColor, not ARGB values.
 */
class ShowSnackbarCoroutine(val activity: FileSelectorActivity, val message: String, val activityRef: FileSelectorActivity, val textColor: Int, val backgroundColor: Int) {
    fun run() {
        val activity = this.activity
        val snackbar = n_2.j(activity.findViewById(R.id.activity_root), this.message)
        snackbar.f(this.activityRef.binding.anchorView)
        snackbar.c().setBackgroundColor(activity.getColor(this.backgroundColor))
        snackbar.k(activity.getColor(this.textColor))
        snackbar.l()
    }
}
