package app.common

/** The name the settings listeners use for the app's dialog builder. */
typealias AlertBuilder = dialog.AlertBuilder
