package app.editor

/**
 * Result of [TextPositions.getLineInfo]: lines are layout (view) lines, paragraphs are lines between line breaks.
 */
class Counts(val words: Int, val characters: Int, val lines: Int, val paragraphs: Int)

/**
 * Result of [TextPositions.getCursorInfo]: the cursor's character offset, line and column.
 */
class Cursors(val character: Int, val line: Int, val column: Int)
