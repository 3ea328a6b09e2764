/*
 * A singleton that pairs a shared, mutable search-bar flag with a Java-static wrapper over
 * Selection.setSelection for spannable text.
 */
package jp.sysara.pandora.text

import android.text.Selection
import android.text.Spannable

/**
 * Selection helper and the search bar state the editors share.
 */
object EditorSelection {
    /** While true, editors don't paint the search matches. */
    @JvmField
    var searchBarHidden = true

    @JvmStatic
    fun setSelection(text: Spannable, start: Int, stop: Int) = Selection.setSelection(text, start, stop)
}
