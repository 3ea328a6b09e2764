/*
 * Waits 100 ms, then focuses the fragment's editor and, if the editor accepts text input, shows
 * the soft keyboard for it.
 */
package app.editor

import android.content.Context
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.delay

class ShowKeyboardCoroutine(private val owner: EditorFragment) {
    suspend operator fun invoke() {
        delay(100)
        owner.editor.requestFocus()
        // An input type of zero is TYPE_NULL, which means the view is not editable.
        if(owner.editor.inputType!=0) {
            val inputMethodManager = owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(owner.editor, 0)
        }
    }
}
