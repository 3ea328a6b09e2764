/*
 * Holds two flags, both false until a loader sets them.
 */
package app.backup

/**
 * Settings read once when the editor screen is built; changing them recreates the screen.
 */
class BootSettings {
    var autoCapitalize = false
    var checkHardKeyboard = false
}
