/*
 * Declares three constants only, with no data or behaviour attached.
 */
package jp.sysara.pandora.text

/**
 * How the editor's counter shows the cursor position.
 */
enum class PositionDisplayMode {
    NONE, ROW_COLUMN, NUMBER_OF_CHARACTERS
}
