/*
 * Row callbacks keyed by index; only onItemTouch also gets the row's view.
 */
package app.editor

import android.view.View

/**
 * The owner of a drawer row (PhraseItem.owner): a tap runs [onItemAction] with the row's index, a
 * long press [onItemTouch] (LongClickDispatcher). Not the editor's jp.sysara.pandora.text.KeyActionListener.
 */
interface KeyActionListener {
    fun onItemTouch(view: View, index: Int): Boolean
    fun onItemAction(index: Int)
}
