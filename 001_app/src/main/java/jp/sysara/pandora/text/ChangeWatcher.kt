/*
 * A TextWatcher that acts only on the first afterTextChanged call, asking the owner's owner to
 * refresh the tab titles. Later edits do nothing.
 */
package jp.sysara.pandora.text

import android.text.Editable
import android.text.TextWatcher
import app.editor.ForwardKeyListener

class ChangeWatcher() : TextWatcher {
    @JvmField
    var initialized: Boolean = false

    lateinit var owner: TextOwner

    fun isOwnerSet() = this::owner.isInitialized

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        val wasInitialized = initialized
        initialized = true
        // The owner must be set before the first change, and it must be a ForwardKeyListener, or
        // the cast throws.
        if (!wasInitialized) {
            (owner as ForwardKeyListener).owner.refreshTabTitles()
        }
        // If already initialized, ignore subsequent afterTextChanged calls
    }
}
