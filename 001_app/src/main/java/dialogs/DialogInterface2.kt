package dialogs

/** The name DialogEditorActionListener uses for the platform dialog interface. */
typealias DialogInterface2 = android.content.DialogInterface
