/*
 * Maps the app's theme setting to the resources the older screens ask for. Every property is read
 * again on each access, so a changed setting shows on the next read.
 */
package jp.sysara.pandora.jota.plus.theme

import android.content.Context
import app.theme2.ThemeManager
import jp.sysara.pandora.jota.plus.R

/**
 * The theme of the older backup/snapshot screens, read from the app's theme setting
 * (ThemeManager): the activity style, the action-bar logo and the tool button's icon,
 * under the names those screens use.
 */
class ThemeProvider(context: Context) {
    private val manager = ThemeManager(context)

    /** The current theme's activity style. */
    class Theme(val styleResId: Int)

    val theme: Theme get() = Theme(manager.themeInfo.activityTheme)

    /** The action-bar logo: the app icon. */
    val logo: Int get() = R.mipmap.icon

    /** The tool button (to the clean-up screen). */
    val toolButtonIcon: Int get() = android.R.drawable.ic_menu_delete

    companion object {
        /**
         * Makes a new provider on each call; nothing is cached between callers.
         */
        @JvmStatic
        fun getInstance(context: Context) = ThemeProvider(context)
    }
}
