/*
 * Holds the paints, sizes and labels used to draw an EditText's counters, all read once at
 * construction. Colors and dimensions come from the given context's resources. The center paint's
 * color instead comes from colorCounter in the editor's own theme, and that paint has a separate
 * bottom text size. ascent is taken from the center paint's metrics. countActiveFlags reads the
 * editor's toggles on every call, so it reflects changes made after construction.
 */
package jp.sysara.pandora.text

import android.content.Context
import android.graphics.Paint
import android.graphics.RectF
import jp.sysara.pandora.jota.plus.R
import app.theme2.ThemeManager

/**
 * Helper class for drawing word/line/character counters.
 */
class CounterPainter(@JvmField val editor: EditText, context: Context) {

    @JvmField val backgroundPaint: Paint
    @JvmField val textPaint: Paint
    @JvmField val rightTextPaint: Paint
    @JvmField val centerTextPaint: Paint
    @JvmField val bounds = RectF()
    @JvmField val rectValues = floatArrayOf(0f, 0f, 0f, 0f)

    @JvmField val counterTextSize: Float
    @JvmField val counterTopMargin: Float
    @JvmField val counterRightMargin: Float
    @JvmField val counterPadding: Float
    @JvmField val cornerRadiusX: Float
    @JvmField val cornerRadiusY: Float
    @JvmField val bottomCounterHeight: Float
    @JvmField val bottomCounterMargin: Float

    @JvmField val wordsLabel: String
    @JvmField val linesLabel: String
    @JvmField val charactersLabel: String
    @JvmField val positionLabel: String

    @JvmField val ascent: Int

    @JvmField var leftOffset: Float = 0f
    @JvmField var topOffset: Float = 0f

    init {
        backgroundPaint = Paint()
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        rightTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        centerTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        val res = context.resources
        counterTextSize = res.getDimension(R.dimen.counter_text_size)
        // Passing a null theme means these two colors come straight from resources and do not vary
        // with the theme.
        val bgColor = res.getColor(R.color.word_counter_background, null)
        val textColor = res.getColor(R.color.word_counter_text, null)
        // The editor's context is used here and not the constructor's context, so a themed editor
        // context decides the counter color.
        val ctxTheme = this.editor.context
        val themeMgr = ThemeManager(ctxTheme)
        val counterColor = themeMgr.resolveAttrData(R.attr.colorCounter)

        backgroundPaint.color = bgColor
        textPaint.color = textColor
        textPaint.textSize = counterTextSize
        textPaint.textAlign = Paint.Align.LEFT

        rightTextPaint.color = textColor
        rightTextPaint.textSize = counterTextSize
        rightTextPaint.textAlign = Paint.Align.RIGHT

        centerTextPaint.color = counterColor
        centerTextPaint.textSize = res.getDimension(R.dimen.bottom_counter_text_size)
        centerTextPaint.textAlign = Paint.Align.CENTER

        counterTopMargin = res.getDimension(R.dimen.counter_top_margin)
        counterRightMargin = res.getDimension(R.dimen.counter_right_margin)
        counterPadding = res.getDimension(R.dimen.counter_padding)
        cornerRadiusX = res.getDimension(R.dimen.counter_corner_round)
        cornerRadiusY = res.getDimension(R.dimen.counter_corner_round)
        bottomCounterHeight = res.getDimension(R.dimen.bottom_counter_height)
        bottomCounterMargin = res.getDimension(R.dimen.bottom_counter_margin)
        wordsLabel = res.getString(R.string.label_counter_words)
        linesLabel = res.getString(R.string.label_counter_lines)
        charactersLabel = res.getString(R.string.label_counter_characters)
        positionLabel = res.getString(R.string.label_counter_position)

        val metrics = centerTextPaint.fontMetrics
        // Font ascent is negative above the baseline. It is truncated toward zero and then
        // negated, so -11.7 becomes 11.
        ascent = -(metrics.ascent.toInt())
    }

    /**
     * Returns 0 to 4: the three counter toggles plus one when the position is shown.
     */
    fun countActiveFlags(): Int {
        val flags = arrayOf(
            editor.firstCounterShown,
            editor.secondCounterShown,
            editor.thirdCounterShown,
            editor.positionMode != PositionDisplayMode.NONE
        )
        // For example, first and third counters on with position NONE gives 2.
        var active = 0
        for (i in flags.indices) {
            if (flags[i]) active++
        }
        return active
    }
}
