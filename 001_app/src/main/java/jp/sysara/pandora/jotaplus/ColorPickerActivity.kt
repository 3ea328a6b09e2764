package jp.sysara.pandora.jotaplus

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.Button
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import app.editor.ColorListAdapter
import app.editor.ColorName
import app.editor.ColorPickerClickListener
import app.editor.MultiClickListener
import jp.sysara.pandora.jota.plus.R

/**
 * The text, selection and underline colour picker (extras EXTRA_CHARACTER, EXTRA_SELECTION,
 * EXTRA_UNDERLINE in and out; EXTRA_THEME is the editor background the preview shows). The
 * radio buttons choose which colour a list pick (ColorListAdapter) or a typed value sets.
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

    // The names the input dialog (DialogConfirmListener) uses for the same values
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
        setContentView(R.layout.color_picker)
        preview = findViewById(R.id.color_preview)
        val theme = intent.getIntExtra("EXTRA_THEME", 0)
        if (theme != 0) preview.setBackgroundResource(theme)

        val targets = findViewById<RadioGroup>(R.id.color_target)
        targets.setOnCheckedChangeListener { _, id ->
            mode = when (id) {
                R.id.color_target_selection -> 1
                R.id.color_target_underline -> 2
                else -> 0
            }
        }
        targets.check(R.id.color_target_text)

        val names = resources.getStringArray(R.array.color_picker_names)
        val values = resources.obtainTypedArray(R.array.color_picker_values)
        val colors = Array(names.size) { ColorName(values.getColor(it, 0), names[it]) }
        values.recycle()
        findViewById<ListView>(R.id.color_list).adapter = ColorListAdapter(this, this, colors)

        findViewById<Button>(R.id.color_ok).setOnClickListener(MultiClickListener(0, Intent(), this))
        findViewById<Button>(R.id.color_cancel).setOnClickListener(ColorPickerClickListener(this, 0))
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
