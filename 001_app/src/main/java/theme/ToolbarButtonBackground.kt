package theme

/** The toolbar button's three-colour background, under the name EditorFragment uses. */
typealias ToolbarButtonBackground = app.theme2.ThemePreviewDrawable
