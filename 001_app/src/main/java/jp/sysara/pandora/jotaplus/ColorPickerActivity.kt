package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.TextView

/**
 * The text, selection and underline colour picker (extras EXTRA_CHARACTER, EXTRA_SELECTION,
 * EXTRA_UNDERLINE, EXTRA_THEME in and out). For now it has the members its listeners use and a
 * plain preview; the colour list comes with its own issue.
 */
class ColorPickerActivity : JotaActivity() {
    var character = 0
    var selection = 0
    var underline = 0
    /** Which colour the picker sets: 0 text, 1 selection, 2 underline. */
    var mode = 0
    var mItemHeight = 0
    var mItemPadding = 0
    private lateinit var preview: TextView

    // The names the input dialog (DialogClickListener3) uses for the same values
    var targetIndex: Int
        get() = mode
        set(value) { mode = value }
    var firstColor: Int
        get() = character
        set(value) { character = value }
    var secondColor: Int
        get() = selection
        set(value) { selection = value }
    var thirdColor: Int
        get() = underline
        set(value) { underline = value }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        character = intent.getIntExtra("EXTRA_CHARACTER", 0)
        selection = intent.getIntExtra("EXTRA_SELECTION", 0)
        underline = intent.getIntExtra("EXTRA_UNDERLINE", 0)
        val density = resources.displayMetrics.density
        mItemHeight = (48 * density).toInt()
        mItemPadding = (8 * density).toInt()
        preview = TextView(this)
        preview.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding)
        preview.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_CHARACTER", character)
                .putExtra("EXTRA_SELECTION", selection).putExtra("EXTRA_UNDERLINE", underline))
            finish()
        }
        setContentView(preview)
        refreshPreview()
    }

    /** Shows a sample text in the text colour, part of it selected and part underlined. */
    fun refreshPreview() {
        if (!this::preview.isInitialized) return
        val text = SpannableString("Text Selection Underline")
        text.setSpan(BackgroundColorSpan(selection), 5, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(UnderlineSpan(), 15, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        preview.setTextColor(character)
        preview.text = text
    }

    fun updatePreview() = refreshPreview()
}
