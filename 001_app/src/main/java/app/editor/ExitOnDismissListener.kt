/*
 * Finishes the activity on any dismissal of the dialog, by a button or a cancel alike.
 */
package app.editor

import android.app.Activity
import android.content.DialogInterface

/**
 * Closes the activity once the dialog is dismissed.
 */
class ExitOnDismissListener(private val activity: Activity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.finish()
    }
}
