/*
 * Serves a wallpaper settings screen as both its change listener and its click listener. A theme
 * change writes the new string to THEME in the license manager's preferences and recreates the
 * activity so that it is rebuilt. Clicks dispatch on flags. Preset flags store a Wallpaper
 * constant through setWallpaper and then refresh the fragment's previews. Flags 10 and 12 show
 * message dialogs whose positive buttons go to MiscDialogClickListener with codes 9 and 6. Flags
 * 11 and 13 open an image picker, flag 14 overwrites both stored wallpaper keys, and flag 15 opens
 * the colour picker.
 */
package app.backup

import androidx.preference.Preference

import app.filepicker.contract.ColorPickerParams
import app.filepicker.contract.OpenImageParams
import app.theme2.ThemeManager

import androidx.appcompat.app.AlertDialog

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.WallpaperPreferenceFragment
import jp.sysara.pandora.text.CoroutineUtils

/**
 * onPreferenceChange handles theme changes whatever flags is, and onPreferenceClick dispatches on
 * flags. Flag 0, or any value over 19, falls to the else branch and sets JotaGirl05.
 */
class WallpaperPreferenceListener(
    private val fragment: WallpaperPreferenceFragment,
    private val flags: Int
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    override fun onPreferenceChange(p: Preference, newValue: Any): Boolean {
        // A value that is not a String is ignored: nothing is stored and the activity is not
        // recreated.
        val selectedTheme = newValue as? String
        if (selectedTheme != null) {
            val license = fragment.licenseManager
            license.getPrefs().edit().putString("THEME", selectedTheme).apply()
            // apply updates the in-memory preferences at once, so the recreated activity reads the
            // new THEME even if the disk write is still pending.
            license.activity.recreate()
        }
        // the theme is stored above, so the preference does not store the value itself
        return false
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (flags) {
            1 -> {
                // Flags 1 to 9 and 16 to 19 each pair one constant with a preview refresh, but the
                // flag order does not follow the names: 16 to 19 give JotaGirl01 to 04, while 1
                // gives JotaGirl06.
                fragment.licenseManager.setWallpaper(Wallpaper.JotaGirl06)
                fragment.updateWallpaperPreviews()
            }
            2 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.Miura01)
                fragment.updateWallpaperPreviews()
            }
            3 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.Miura02)
                fragment.updateWallpaperPreviews()
            }
            4 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.Miura03)
                fragment.updateWallpaperPreviews()
            }
            5 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.Miura04)
                fragment.updateWallpaperPreviews()
            }
            6 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.IoAndTar01)
                fragment.updateWallpaperPreviews()
            }
            7 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.IoAndTar02)
                fragment.updateWallpaperPreviews()
            }
            8 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.IoAndTar03)
                fragment.updateWallpaperPreviews()
            }
            9 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.IoAndTar04)
                fragment.updateWallpaperPreviews()
            }
            10 -> {
                val manager = fragment.licenseManager
                val context = manager.context
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.getString(R.string.text_jotatan_goods))
                builder.setTitle(R.string.title_jotatan_goods)
                builder.setPositiveButton(R.string.button_jotatan_goods, MiscDialogClickListener(manager, 9))
                builder.setNegativeButton(R.string.label_cancel, null)
                builder.show()
            }
            11 -> {
                val manager = fragment.licenseManager
                // Flags 11 and 13 use the same launcher and empty OpenImageParams, so only the
                // callback code, 5 here and 4 there, tells their results apart.
                CoroutineUtils.launchForResult(fragment.wallpaperLauncher, OpenImageParams(), UriResultCallback(manager, 5))
            }
            12 -> {
                val manager = fragment.licenseManager
                val context = manager.context
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.getString(R.string.text_pr_lennon_design))
                builder.setTitle(R.string.title_pr_lennon_design)
                builder.setPositiveButton(R.string.button_pr_lennon_design, MiscDialogClickListener(manager, 6))
                builder.setNegativeButton(R.string.label_cancel, null)
                builder.show()
            }
            13 -> {
                val manager = fragment.licenseManager
                CoroutineUtils.launchForResult(fragment.wallpaperLauncher, OpenImageParams(), UriResultCallback(manager, 4))
            }
            14 -> {
                // Both keys are overwritten in one edit, so portrait and landscape change together
                // before the previews refresh.
                fragment.licenseManager.getPrefs().edit()
                    .putString("KEY_WALLPAPER_PORTRAIT", "")
                    .putString("KEY_WALLPAPER_LANDSCAPE", "")
                    .apply()
                fragment.updateWallpaperPreviews()
            }
            15 -> {
                val manager = fragment.licenseManager
                // The current theme picks the light or dark set of colours. The values are read at
                // click time, and an unset key gives the editor's own default.
                val defaults = AppSettings()
                // For example, with a light theme and no TEXT_COLOR_LIGHT stored, the picker opens
                // on background_light with defaults.textColorLight as its text colour. The picked
                // result comes back through UriResultCallback with code 3.
                CoroutineUtils.launchForResult(
                    fragment.colorLauncher,
                    if (ThemeManager(manager.context).isLightTheme())
                        ColorPickerParams(
                            R.drawable.background_light,
                            manager.getPrefs().getInt("TEXT_COLOR_LIGHT", defaults.textColorLight),
                            manager.getPrefs().getInt("HIGHLIGHT_COLOR_LIGHT", defaults.highlightColorLight),
                            manager.getPrefs().getInt("UNDERLINE_COLOR_LIGHT", defaults.underlineColorLight)
                        )
                    else
                        ColorPickerParams(
                            R.drawable.background_dark,
                            manager.getPrefs().getInt("TEXT_COLOR_DARK", defaults.textColorDark),
                            manager.getPrefs().getInt("HIGHLIGHT_COLOR_DARK", defaults.highlightColorDark),
                            manager.getPrefs().getInt("UNDERLINE_COLOR_DARK", defaults.underlineColorDark)
                        ),
                    UriResultCallback(manager, 3)
                )
            }
            16 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.JotaGirl01)
                fragment.updateWallpaperPreviews()
            }
            17 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.JotaGirl02)
                fragment.updateWallpaperPreviews()
            }
            18 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.JotaGirl03)
                fragment.updateWallpaperPreviews()
            }
            19 -> {
                fragment.licenseManager.setWallpaper(Wallpaper.JotaGirl04)
                fragment.updateWallpaperPreviews()
            }
            else -> {
                fragment.licenseManager.setWallpaper(Wallpaper.JotaGirl05)
                fragment.updateWallpaperPreviews()
            }
        }
        // Every flag reports the click as handled, while a theme change above always returns
        // false.
        return true
    }
}
