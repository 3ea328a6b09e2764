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
    class Theme(val styleResId: Int) {
        val styleId: Int get() = styleResId
        val themeResId: Int get() = styleResId
    }

    val theme: Theme get() = Theme(manager.themeInfo.activityTheme)
    val currentTheme: Theme get() = theme

    /** The action-bar logo: the app icon. */
    val logo: Int @JvmName("logoRes") get() = R.mipmap.icon
    fun logo(): Int = logo
    fun getLogo(): Int = logo

    /** The tool button (to the clean-up screen). */
    val toolButtonIcon: Int get() = android.R.drawable.ic_menu_delete
    fun toolIcon(): Int = toolButtonIcon

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ThemeProvider(context)

        @JvmStatic
        fun from(context: Context) = ThemeProvider(context)
    }
}
