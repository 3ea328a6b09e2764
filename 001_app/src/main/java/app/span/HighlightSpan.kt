package app.span

import android.text.style.BackgroundColorSpan

/** Marks the part of a file name that matches the selector's filter. */
class HighlightSpan(color: Int) : BackgroundColorSpan(color)
