/*
 * Key handler for a search input dialog: releasing Enter runs the same search as the dialog
 * buttons, launchSearchIntent for codeGoto 0 and launchWebSearch otherwise, then cancels the
 * dialog.
 */
package app.editor

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class InputKeyListener(
    val input: EditText,
    val dialog: AlertDialog,
    val owner: EditorFragment,
    val codeGoto: Int
) : View.OnKeyListener {
    override fun onKey(p0: View?, keyCode: Int, event: KeyEvent): Boolean {
        when(codeGoto){
            0->{
                if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.action) {
                    val text = input.text.toString()
                    if (text.isNotEmpty()) {
                        owner.launchSearchIntent(text)
                    }

                    dialog.cancel()
                }
                // The dialog is cancelled even when the text is empty, and false is returned so
                // the key event is not consumed here and other handlers still see it.
                return false
            }
            else->{
                if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.action) {
                    val text = input.text.toString()
                    if (text.isNotEmpty()) {
                        owner.launchWebSearch(text)
                    }
                    dialog.cancel()
                }
                return false
            }
        }
    }
}
