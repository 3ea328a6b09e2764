/*
 * A row text view that loads its own text from the shared phrase store when given an index,
 * remembering the index in macroIdx.
 */
package app.editor

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.storage.StorageManager2

/**
 * The text of a drawer row (PhraseRowBinding.macroText). setMacroIdx(i) with i >= 0 shows stored
 * phrase i of the drawer's PhraseStore (PhraseStore.instance), shortened, in bold when its tokens
 * are expanded; -1 leaves the text the row sets.
 */
class MacroTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var macroIdx = -1
        private set

    fun setMacroIdx(idx: Int) {
        macroIdx = idx
        val store = PhraseStore.instance
        // A negative index or missing store only resets the face to normal, so a reused row does
        // not stay bold; the text is left alone.
        if (idx < 0 || store == null) {
            setTypeface(null, Typeface.NORMAL)
            return
        }
        // A one-element out parameter that getPhrase fills with the expanded flag.
        val usemacro = BooleanArray(1)
        text = StorageManager2.shortenText(store.getPhrase(usemacro, idx))
        setTypeface(null, if (usemacro[0]) Typeface.BOLD else Typeface.NORMAL)
    }
}
