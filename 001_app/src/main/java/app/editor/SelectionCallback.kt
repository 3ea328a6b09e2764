/*
 * Handles a cursor target or an Intent, depending on which constructor built the callback. (flag,
 * owner) gives id 0, which moves the editor selection to the target. (owner, flag) gives id 1,
 * which launches a contract with the Intent. Its result goes to a new callback built as (flag,
 * owner), so it comes back through the id 0 path.
 */
package app.editor

import android.content.Intent
import app.filepicker.contract.CursorTarget
import app.filepicker.contract.VtextContractParams
import jp.sysara.pandora.text.CoroutineUtils

class SelectionCallback private constructor(private val id: Int, private val owner: EditorFragment, private val flag: Int) : Function1<Any?,Unit> {
  constructor(flag: Int, owner: EditorFragment) : this(0, owner, flag)
  constructor(owner: EditorFragment, flag: Int) : this(1, owner, flag)

  override fun invoke(i: Any?) {
    when(id) {
    0 -> {
      (i as CursorTarget?)?.let {
        try {
          var je = it.line
          // Offsets past the end are clamped. With 10 characters and offset 15, the selection goes
          // to 9. The line value, if not -1, is clamped the same way and then wins, with the
          // selection centered.
          if (it.offset < owner.editor.text.length) {
            owner.editor.setSelection(it.offset)
            owner.editor.adjustScroll(0)
          } else {
            owner.editor.setSelection(owner.editor.text.length - 1)
          }

          if (je != -1) {
            if (je >= owner.editor.text.length) {
              je = owner.editor.text.length - 1
            }
            owner.editor.setSelection(je)
            owner.editor.centerSelection(true)
          }
        } catch (e: java.lang.Exception) {
        }
      }
    }
    else -> {
      val intent = i as Intent?
      CoroutineUtils.launchForResult(owner.activity.contractHost,VtextContractParams(intent!!),SelectionCallback(flag,owner))
    }
    }
  }
}
