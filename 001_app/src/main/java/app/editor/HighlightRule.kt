/*
 * Pairs a color with a DOTALL regex; an invalid regex throws during construction.
 */
package app.editor

import java.util.regex.Pattern

class HighlightRule(
    regexp: String,
    val color: Int
) {
    val pattern: Pattern = Pattern.compile(regexp, Pattern.DOTALL)
}
