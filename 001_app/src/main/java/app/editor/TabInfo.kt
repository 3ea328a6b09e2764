/*
 * Immutable record describing one tab by id, starting line, line count and label.
 */
package app.editor

class TabInfo(
    val tabId: Int,
    val startLine: Int,
    val lineCount: Int,
    val label: String
)
