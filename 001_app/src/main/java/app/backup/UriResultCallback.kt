/*
 * Receives picker results and stores or processes them according to the mode given at
 * construction. invoke casts the result to the type each mode expects, so a result of another type
 * throws: mode 0 takes a folder path String, mode 3 a ColorSelection, and every other mode a Uri
 * that goes to handleUri. A null result is ignored in every mode. handleUri starts the export, the
 * import or a wallpaper import as a coroutine in the application scope, so invoke returns before
 * that work finishes.
 */
package app.backup

import android.net.Uri
import android.os.Environment
import jp.sysara.pandora.jota.plus.R

class UriResultCallback(
    val owner: LicenseManager,
    val mode: Int
) : (Any?) -> Unit {

    /**
     * Maps mode 1 to the export, 2 to the import, 4 to the landscape wallpaper and any other mode
     * to the portrait wallpaper; the two wallpaper jobs differ only in file name, preference keys
     * and prefix.
     */
    fun handleUri(uri: Uri?) {
        val settings = owner
        when (mode) {
            1 -> {
                if (uri != null) {
                    val exportSettings = owner
                    // The export bundles the preference files and stored files named here; the two
                    // wallpaper names match the files written by the wallpaper jobs below.
                    val prefNames = arrayOf("history", "phrase", "clipboard")
                    val fileNames = arrayOf("external_font", "portrait_wallpaper", "landscape_wallpaper")
                    jp.sysara.pandora.text.CoroutineUtils.launch(config.AppFlags.appScope, null, { ExportSettingsAction(exportSettings, prefNames, fileNames, uri).export() }, 3)
                }
            }
            2 -> {
                if (uri != null) {
                    jp.sysara.pandora.text.CoroutineUtils.launch(config.AppFlags.appScope, null, { ImportSettingsHandler(settings, uri).importSettings() }, 3)
                }
            }
            4 -> {
                if (uri != null) {
                    jp.sysara.pandora.text.CoroutineUtils.launch(config.AppFlags.appScope, null, { ImportImageJob(settings, "landscape_wallpaper", "KEY_WALLPAPER_LANDSCAPE", "land:", "KEY_WALLPAPER_LANDSCAPE_NAME", uri).run() }, 3)
                }
            }
            else -> {
                if (uri != null) {
                    jp.sysara.pandora.text.CoroutineUtils.launch(config.AppFlags.appScope, null, { ImportImageJob(settings, "portrait_wallpaper", "KEY_WALLPAPER_PORTRAIT", "port:", "KEY_WALLPAPER_PORTRAIT_NAME", uri).run() }, 3)
                }
            }
        }
    }

    override fun invoke(o: Any?) {
        val settings = owner
        when (mode) {
            0 -> {
                var path = o as String?
                if (path != null) {
                    // Store the folder relative to the external storage root.
                    if (config.AppFlags.useScopedStorage) {
                        // Example: with the root /storage/emulated/0, the path
                        // /storage/emulated/0/Documents is stored as /Documents; a path outside
                        // the root is stored unchanged.
                        val externalDir = Environment.getExternalStorageDirectory().absolutePath
                        if (path.startsWith(externalDir)) {
                            path = path.substringAfter(externalDir)
                        }
                    }
                    settings.getPrefs().edit().putString("DEFAULT_FOLDER", path).apply()
                }
            }
            1 -> {
                handleUri(o as Uri?)
            }
            2 -> {
                handleUri(o as Uri?)
            }
            3 -> {
                val colors = o as app.filepicker.contract.ColorSelection?
                if (colors != null) {
                    val light = app.theme2.ThemeManager(settings.context).isLightTheme()
                    val underline = colors.underlineColor
                    val highlight = colors.highlightColor
                    val text = colors.textColor
                    // Light and dark themes keep separate color keys, so a selection only replaces
                    // the set for the theme active now.
                    if (light) {
                        settings.getPrefs().edit().putInt("TEXT_COLOR_LIGHT", text).putInt("HIGHLIGHT_COLOR_LIGHT", highlight).putInt("UNDERLINE_COLOR_LIGHT", underline).apply()
                        LicenseManager.showToast(settings, null, R.string.toast_set_text_color_light, true)
                    } else {
                        settings.getPrefs().edit().putInt("TEXT_COLOR_DARK", text).putInt("HIGHLIGHT_COLOR_DARK", highlight).putInt("UNDERLINE_COLOR_DARK", underline).apply()
                        LicenseManager.showToast(settings, null, R.string.toast_set_text_color_dark, true)
                    }
                }
            }
            4 -> {
                handleUri(o as Uri?)
            }
            else -> {
                handleUri(o as Uri?)
            }
        }
    }
}
