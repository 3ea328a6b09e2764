package theme

/** The theme helper under the name the settings callbacks use (isLight = isLightTheme). */
typealias ThemeSettings = app.theme2.ThemeManager
