/*
 * A single callback for the selector's checkbox rows, taking code, row id and new state.
 */
package app.editor

/**
 * Receives the file selector menu's row events (ChipCheckedListener: code 7 = a checkbox row
 * changed, with the row id and its state). Its implementer comes with the file selector screen.
 */
interface FileSelectorCallbackHandler {
    fun handle(code: Int, id: Int, checked: Boolean)
}
