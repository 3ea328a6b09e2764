package jp.sysara.pandora.jotaplus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.editor.PhraseStore
import app.editor.ReplaceAllCallback

/**
 * The side drawer's list of phrases and clipboard entries.
 */
class PhraseListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    // The EditorFragment's editorListener, set by Main; its owner is the EditorFragment.
    var mPhraseListListener: Any? = null
    val mActivity: Main get() = context as Main
    val phraseStore = PhraseStore(context)
    var clipboardItems: List<String> = emptyList()

    init {
        orientation = VERTICAL
        isFocusable = true
    }

    fun setClipboardHistory(items: List<String>) {
        clipboardItems = items
        refreshList()
    }

    fun refreshList() {
        invalidate()
    }

    // Drops a pending removal: the rows are shown again from phraseStore.
    fun resetPhrases() {
        refreshList()
    }

    fun closeList() {
        (mPhraseListListener as ReplaceAllCallback).owner.closeDrawer()
    }
}
