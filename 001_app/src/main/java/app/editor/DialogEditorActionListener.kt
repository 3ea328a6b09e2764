/*
 * Lets the Go action, or an Enter key press in a dialog's text field, run the dialog's action and
 * then dismiss the dialog.
 */
package app.editor

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.content.DialogInterface

class DialogEditorActionListener(private val dialogAction: () -> Unit,
                                  private val dialog: DialogInterface) : TextView.OnEditorActionListener
{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the key-down event of Enter matches, so one press runs the action once rather than
        // on both down and up.
        if (actionId == EditorInfo.IME_ACTION_GO ||
            event != null &&
            event.action == KeyEvent.ACTION_DOWN &&
            event.keyCode == KeyEvent.KEYCODE_ENTER
        ) {
            dialogAction()
            dialog.dismiss()
        }
        // Returns true for every action, so the event counts as handled even when nothing was run.
        return true
    }
}
