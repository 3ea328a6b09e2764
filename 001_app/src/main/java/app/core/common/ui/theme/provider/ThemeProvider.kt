package app.core.common.ui.theme.provider

/** The backup screens' theme helper under the name BackupDisposeActivity imports. */
typealias ThemeProvider = jp.sysara.pandora.jota.plus.theme.ThemeProvider
