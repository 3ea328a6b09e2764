package app.editor

/** The toolbar functions table under the name its callers use. */
typealias ToolbarFunctions = SettingsTitleResolver
