/*
 * Edits one phrase. onCreate loads the phrase when editing, builds the token insert list with each
 * token's current expansion, and wires the insert, preview and save buttons. The helpers behind
 * those buttons all work on the same EditText and checkbox.
 */
package jp.sysara.pandora.jotaplus

import android.os.Bundle
import android.widget.CheckBox
import app.editor.Phrase
import app.editor.PhraseDialogClickListener
import app.editor.PhraseSaveClickListener
import app.editor.PhraseStore
import app.editor.TitleItem
import app.storage.StorageManager2
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.EditText
import java.time.LocalDateTime

/**
 * The screen that adds a phrase (extra "new" = true) or edits phrase "edit" of the stored list
 * (PickerContract mode 7): the text, whether its tokens are expanded, a token list to insert from
 * (PhraseDialogClickListener 0), a preview (PhraseDialogClickListener 1) and save
 * (PhraseSaveClickListener: at most 99 phrases; the result is RESULT_OK).
 */
class AddPhraseActivity : JotaActivity() {
    lateinit var phraseManager: PhraseStore
    /** The tokens of the insert list: title = the token, summary = what it gives now. */
    val insertItems = ArrayList<TitleItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_phrase)
        setTitle(R.string.title_phrase_add)
        phraseManager = PhraseStore(this)
        val textView = findViewById<EditText>(R.id.phrase_text)
        val checkBox = findViewById<CheckBox>(R.id.use_macro)
        // Without extras the screen adds a new phrase, and position stays -1.
        val isNew = intent.getBooleanExtra("new", true)
        val position = intent.getIntExtra("edit", -1)
        // New phrases start with token expansion on; an edited phrase takes its stored setting
        // below.
        checkBox.isChecked = true
        if (!isNew) {
            // getPhrase returns the text and writes the expansion flag into this one-element
            // array.
            val usemacro = BooleanArray(1)
            textView.setText(phraseManager.getPhrase(usemacro, position))
            checkBox.isChecked = usemacro[0]
        }
        // One timestamp serves all summaries, so they all show the same moment.
        val now = LocalDateTime.now()
        for (token in TOKENS) {
            // The cursor marker and the literal percent get fixed labels. Every other token shows
            // its expansion at now; the IntArray passed to format2 is not kept afterwards.
            val summary = when (token) {
                "%|%" -> getString(R.string.label_phrase_token_cursor)
                "%%" -> getString(R.string.label_phrase_token_percent)
                else -> Phrase(phraseManager, token, true).format2(now, IntArray(1))
            }
            // Summaries are shortened before they go into the list.
            insertItems.add(TitleItem(token, StorageManager2.shortenText(summary)))
        }
        findViewById<android.view.View>(R.id.btn_insert_token).setOnClickListener(PhraseDialogClickListener(this, textView, 0))
        findViewById<android.view.View>(R.id.btn_preview).setOnClickListener(PhraseDialogClickListener(this, textView, 1))
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener(
            PhraseSaveClickListener(textView, checkBox, isNew, this, position))
    }

    /**
     * The insert list shows TOKENS in the order they are listed.
     */
    companion object {
        /** Every token Phrase.format2 expands. */
        val TOKENS = listOf(
            "%|%", "%clip%", "%yyyy%", "%yy%", "%M%", "%MM%", "%MMM%", "%MMMM%", "%d%", "%dd%",
            "%h%", "%hh%", "%H%", "%HH%", "%m%", "%mm%", "%s%", "%ss%", "%ms%", "%MS%", "%ampm%", "%AMPM%",
            "%n%", "%nn%", "%N%", "%NN%", "%nnnsun0%", "%nnnsun1%", "%nnnmon0%", "%nnnmon1%",
            "%wiso%", "%wsun%", "%doy0%", "%doy1%", "%%"
        )
    }
}
