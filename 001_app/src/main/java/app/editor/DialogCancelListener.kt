/*
 * Clears the owning fragment's pending action whenever the dialog it listens to is cancelled.
 */
package app.editor

import android.content.DialogInterface

class DialogCancelListener(private val owner: EditorFragment) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        owner.pendingAction = null
    }
}
