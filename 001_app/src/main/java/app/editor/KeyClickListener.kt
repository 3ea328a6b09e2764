/*
 * Turns an Enter or D-pad center key release into a click on a confirm button, but only while that
 * button is enabled. For type 0 the button is the file selector's OK button, and for any other
 * type it is the editor's forward button.
 */
package app.editor

import android.view.KeyEvent
import android.view.View
import jp.sysara.pandora.jotaplus.FileSelectorActivity

/**
 * With type 0 the target must be a FileSelectorActivity. With any other type it must be an
 * EditorFragment, or the cast throws.
 */
class KeyClickListener(val target:Any, val type:Int) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if(type==0) {
            val fs = target as FileSelectorActivity
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && event.action == KeyEvent.ACTION_UP
            ) {
                val f = fs.binding
                if (f.okButton.isEnabled) {
                    fs.binding.okButton.performClick()
                }
            }
            // The selector branch returns false even after clicking, so the key event still
            // reaches other handlers.
            return false
        }else{
            val ctrl = target as EditorFragment
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && event.action == KeyEvent.ACTION_UP
            ) {
                val f = ctrl.forwardButton
                if (f.isEnabled) {
                    ctrl.forwardButton.performClick()
                    // Only the editor branch consumes the event, and only when it actually
                    // clicked.
                    return true
                }
            }
            return false
        }
    }

}
