/*
 * Dialog button handler that reads the input field and, unless it is empty, starts a search with
 * it: mode 0 calls launchSearchIntent, any other mode calls launchWebSearch.
 */
package app.editor

import android.content.DialogInterface
import android.widget.EditText

class InputDialogClickListener(val input: EditText, val owner: EditorFragment, private val mode:Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(mode){
            0 -> {
                val text = input.text.toString()
                if (text.isNotEmpty()) {
                    owner.launchSearchIntent(text)
                }


            }
            else -> {
                val text = input.text.toString()
                if (text.isNotEmpty()) {
                    owner.launchWebSearch(text)
                }
            }
        }
    }
}
