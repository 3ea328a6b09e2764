package app.filepicker.contract

/**
 * Result of the vertical-text viewer: the selection start, its end, and the pointed offset (-1
 * when none).
 */
class CursorTarget(val offset: Int, val end: Int, val line: Int)

/**
 * Result of the colour picker.
 */
class ColorSelection(val textColor: Int, val highlightColor: Int, val underlineColor: Int)
