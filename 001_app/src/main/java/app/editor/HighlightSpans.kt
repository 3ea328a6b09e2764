/*
 * Three span types that change only drawing: a text colour, a background colour and an underline.
 * Colour is a mutable field so a pooled span can be recoloured instead of reallocated, and each
 * pool is a companion ArrayList shared by all users.
 */
package app.editor

import android.text.NoCopySpan
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Spans [KeywordManager] puts on the editor text. Removed spans go back to their pool for reuse.
 * As NoCopySpans they stay out of copied text.
 */
class KeywordSpan : CharacterStyle(), UpdateAppearance, NoCopySpan {
    /**
     * ARGB; the default 0 is fully transparent, so set it before the span is drawn.
     */
    @JvmField var color = 0

    override fun updateDrawState(tp: TextPaint) {
        tp.color = color
    }

    companion object {
        @JvmField val pool = ArrayList<KeywordSpan>()
    }
}

/** Background of a bracket and its partner, or of a search match. */
class BracketSpan : CharacterStyle(), UpdateAppearance, NoCopySpan {
    @JvmField var color = 0

    override fun updateDrawState(tp: TextPaint) {
        tp.bgColor = color
    }

    companion object {
        @JvmField val pool = ArrayList<BracketSpan>()
    }
}

/** Underlined URL. */
class HyperlinkSpan : CharacterStyle(), UpdateAppearance, NoCopySpan {
    override fun updateDrawState(tp: TextPaint) {
        tp.isUnderlineText = true
    }

    companion object {
        @JvmField val pool = ArrayList<HyperlinkSpan>()
    }
}
