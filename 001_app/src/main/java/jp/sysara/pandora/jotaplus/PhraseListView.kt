/*
 * Builds the drawer's rows from two sources: the phrases loaded from the PhraseStore and the
 * clipboard strings last passed to setClipboardHistory. refreshList rebuilds the whole row list
 * and notifies the RowAdapter, which draws the rows and carries the drag and swipe helper. Each
 * actionable row carries a PhraseMenuHandler or PhraseListActionHandler for its taps. The view's
 * context must be Main, and mPhraseListListener must be set before closeList is called.
 */
package jp.sysara.pandora.jotaplus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.PhraseItem
import app.editor.PhraseItemClickLambda
import app.editor.PhraseListActionHandler
import app.editor.PhraseListClickListener
import app.editor.PhraseMenuHandler
import app.editor.PhraseStore
import app.editor.ReplaceAllCallback
import app.editor.RowAdapter
import jp.sysara.pandora.jota.plus.R

/**
 * The side drawer's list of phrases and clipboard entries: a header, one row per stored phrase
 * (tap inserts, long press opens the edit/move menu, swipe removes after confirmation), "Add
 * phrase", a header, one row per clipboard history entry (tap inserts, long press offers "clip to
 * phrase", swipe removes) and "Clear clipboard history".
 */
class PhraseListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    // The EditorFragment's editorListener, set by Main; its owner is the EditorFragment.
    var mPhraseListListener: Any? = null
    /**
     * The cast throws unless this view was created with a Main as its context.
     */
    val mActivity: Main get() = context as Main
    val phraseStore = PhraseStore(context)
    var clipboardItems: List<String> = emptyList()

    // Other names of the stored phrases (their .items), as the phrase-count checks read them.
    val phraseList get() = phraseStore
    val phraseAdapter get() = phraseStore

    private val rows = ArrayList<PhraseItem>()
    val adapter = RowAdapter(this, rows)
    private val phraseMenu = PhraseMenuHandler(this, 1)
    private val clipMenu = PhraseMenuHandler(this, 0)

    init {
        orientation = VERTICAL
        isFocusable = true
        // The phrase rows (MacroTextView) show the texts of this store.
        PhraseStore.instance = phraseStore
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.touchHelper.attachToRecyclerView(list)
        // A swiped phrase (category 2) is removed after confirmation, a swiped clip (category 3) at once.
        adapter.swipeCallback = PhraseItemClickLambda(2, this, context)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // At construction the clipboard list is still empty, so only the phrase part, the
        // clipboard header and the final row show until setClipboardHistory is called.
        refreshList()
    }

    fun setClipboardHistory(items: List<String>) {
        // Kept so that later refreshes, for example after a phrase change, show the same clipboard
        // entries.
        clipboardItems = items
        refreshList()
    }

    /**
     * Reads the phrases again from what PhraseStore.save wrote (AddPhraseActivity saves with its own
     * store) and rebuilds the rows.
     */
    fun refreshList() {
        phraseStore.load()
        // Rows are rebuilt from scratch each time, so positions always match the phrase and clip
        // indices. With 2 phrases and 1 clip the rows are: header, phrases 0 and 1, Add, header,
        // clip 0, Clear, then the closing category-6 row.
        rows.clear()
        rows.add(PhraseItem(this, R.string.label_phrase_list, 1, 0, null))
        for (i in phraseStore.phrases.indices) {
            rows.add(PhraseItem("", 2, R.drawable.ic_baseline_description_24, i, phraseMenu))
        }
        // The Add row is left out once 99 phrases are stored, so the list itself offers no way
        // past that count.
        if (phraseStore.phrases.size < 99) {
            rows.add(PhraseItem(this, R.string.label_phrase_add, 0, 0, PhraseListActionHandler(this, 0)))
        }
        rows.add(PhraseItem(this, R.string.label_clipboard_history, 1, 0, null))
        clipboardItems.forEachIndexed { i, clip ->
            rows.add(PhraseItem(clip, 3, R.drawable.ic_baseline_content_paste_24, i, clipMenu))
        }
        // The clear row appears only when there is something to clear.
        if (clipboardItems.isNotEmpty()) {
            rows.add(PhraseItem(this, R.string.label_clipboard_clear, 0, 0, PhraseListActionHandler(this, 1)))
        }
        rows.add(PhraseItem("", 6, 0, 0, null))
        // The whole data set is reported as changed because any row may have moved or vanished.
        adapter.notifyDataSetChanged()
    }

    fun refresh() = refreshList()

    // Drops a pending removal: the rows are shown again from phraseStore.
    fun resetPhrases() {
        refreshList()
    }

    /**
     * Reaches the drawer through the listener's owner; if the listener is not a
     * ReplaceAllCallback, the cast throws.
     */
    fun closeList() {
        (mPhraseListListener as ReplaceAllCallback).owner.closeDrawer()
    }

    /**
     * Told when an unpaid user asks for a third phrase: offers the PRO-KEY's store page or a
     * rewarded video (30 minutes without the limit).
     */
    fun showLimitMessage() {
        AlertDialog.Builder(context).apply {
            setMessage(R.string.message_phrase_limit)
            setCancelable(true)
            setPositiveButton(R.string.label_get_prokey, PhraseListClickListener(this@PhraseListView, 0))
            setNeutralButton(R.string.label_watch_video, PhraseListClickListener(this@PhraseListView, 1))
            setNegativeButton(R.string.label_cancel, null)
            show()
        }
    }

    fun showLicenseRequired() = showLimitMessage()

    /**
     * The salt is drawn once per process, when the companion is first used, in the range 0 to
     * 123455.
     */
    companion object {
        // Random salt of the licence checks (PhraseListActionHandler, CallbackLambda kind 2).
        val checkBase: Long = (Math.random() * 123456).toLong()
        val licenseOffset get() = checkBase
    }
}
