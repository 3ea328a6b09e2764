/*
 * Edits typed or pasted text before it reaches the field, returning null to accept it unchanged.
 */
package app.editor

import android.text.InputFilter
import android.text.Spanned

/**
 * Limits what a dialog's input field takes: kind 0 a colour as up to 6 hex digits, any other kind
 * a one-line label.
 */
class InputLimitFilter(private val kind: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val typed = source.subSequence(start, end)
        val kept = if (kind == 0) typed.filter { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' } else typed.filter { it != '\n' }
        // Field length after the edit is the old length minus the replaced span plus the kept
        // text: 4 chars, nothing replaced and "abc" typed gives 7, so only "ab" stays.
        if (kind == 0 && dest.length - (dend - dstart) + kept.length > 6) {
            return kept.take(maxOf(0, 6 - (dest.length - (dend - dstart))))
        }
        return if (kept.length == typed.length) null else kept
    }
}
