/*
 * Search result callback: start/end ranges plus the pattern, which may be null.
 */
package app.editor

import java.util.regex.Pattern

/**
 * Receives the match ranges of a finished HighlightSearch and the pattern that found them.
 */
interface PatternConsumer {
    fun accept(data: ArrayList<IntPair>, pattern: Pattern?)
}
