package dialogs

/** The name the file selector's listeners use for the app's dialog builder. */
typealias AlertBuilder = dialog.AlertBuilder
