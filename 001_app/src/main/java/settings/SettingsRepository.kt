/*
 * Turns a snapshot of the default shared preferences into an AppSettings object, and two boot
 * flags into BootSettings. load() reads the whole map once and looks up each key through small
 * tolerant readers. A missing key, or a value of an unexpected type, falls back to a default
 * rather than throwing. Most defaults are the fresh AppSettings instance's own field values, read
 * inside apply before they are overwritten. Each load also sets SparseCache.enabled as a side
 * effect.
 */
package settings

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Environment
import androidx.preference.PreferenceManager
import app.backup.AppSettings
import app.backup.BootSettings
import app.backup.LicenseManager
import app.editor.FabUtil
import app.rescue.SparseCache
import app.storage.StorageManager2
import java.io.File

/**
 * Reads the settings screens' values from the default shared preferences. List preferences
 * store text, so numbers are accepted both as Int and as String.
 */
class SettingsRepository(val context: Context) {

    /**
     * Each call takes a new snapshot, so values written later are seen only on the next load.
     */
    fun load(): AppSettings {
        val all: Map<String, *> = PreferenceManager.getDefaultSharedPreferences(context).all
        // A value that isn't a String, null included, gives def.
        fun str(key: String, def: String) = all[key] as? String ?: def
        fun bool(key: String, def: Boolean) = all[key] as? Boolean ?: def
        // Takes an Int or numeric text: 8 gives 8, " 12 " gives 12, and "abc" or a Boolean gives
        // def.
        fun int(key: String, def: Int) = when (val v = all[key]) {
            is Int -> v
            is String -> v.trim().toIntOrNull() ?: def
            else -> def
        }
        // Any Number is converted, so a stored Int 24 becomes 24f. Text such as "24" is parsed the
        // same way.
        fun float(key: String, def: Float) = when (val v = all[key]) {
            is Number -> v.toFloat()
            is String -> v.trim().toFloatOrNull() ?: def
            else -> def
        }

        // The Rescue Center switch as stored (TaskDispatcher(6) sets the flag when it is changed).
        SparseCache.enabled = bool("ENABLE_RESCUE_CENTER", SparseCache.enabled)
        // Inside apply, a bare name such as openCharset is the new object's current value. It
        // serves as the fallback before it is replaced.
        return AppSettings().apply {
            openCharset = str("CHARSET_OPEN", openCharset)
            saveCharset = str("CHARSET_SAVE", saveCharset)
            // List preferences keep text, so a stored "1" reaches int() and is parsed to 1.
            saveLinebreak = int("LINEBREAK_SAVE", saveLinebreak)
            createBackup = bool("CRETAE_BACKUP", createBackup)
            // Unlike most fields, this one falls back to the external storage root path rather
            // than to the object's own value.
            defaultFolder = str("DEFAULT_FOLDER", Environment.getExternalStorageDirectory().path)
            defaultExtension = str("DEFAULT_EXTENSION", defaultExtension)
            useSystemFilePicker = bool("USE_SAF", useSystemFilePicker)
            startupMode = str("KEY_STARTUP_ACTION", startupMode)
            openAllFiles = bool("OPEN_ALL_FILE", openAllFiles)
            periodicSave = bool("PERIODIC_SAVE", periodicSave)
            autoSaveEnabled = bool("AUTO_SAVE", autoSaveEnabled)
            saveWithoutConfirm = bool("SAVE_WITHOUT_CONFIRM", saveWithoutConfirm)

            // The three button settings fall back to FabUtil's default for each mode ("EDITOR",
            // "STARTUP", "VIEWER"), not to AppSettings.
            fabEditor = str("KEY_FAB_EDITOR", FabUtil.getDefaultFunction("EDITOR"))
            fabStartup = str("FAB_NEW", FabUtil.getDefaultFunction("STARTUP"))
            fabViewer = str("KEY_FAB_VIEWER", FabUtil.getDefaultFunction("VIEWER"))
            delayedActionButtons = bool("DELAYED_ACTION_BUTTONS", delayedActionButtons)

            // The chosen app is kept as an intent URI; its label rides along as an extra
            directIntent = str("DIRECT_INTENT_INTENT", "").let {
                // An empty string means no app was chosen. Text that Intent.parseUri rejects is
                // also treated as none, so a bad entry never stops the load.
                if (it.isEmpty()) null else try {
                    Intent.parseUri(it, 0)
                } catch (e: Exception) {
                    null
                }
            }
            // Empty when there is no intent, or when the intent lacks the label extra.
            directIntentName = directIntent?.getStringExtra("jota_text_editor_extra_appname") ?: ""

            // Both "EXTERNAL" and "external_font" select the font file kept in the app's files
            // directory. If that file is absent, or the value is missing or unknown,
            // Typeface.DEFAULT is used.
            typeface = when (str("FONT", "")) {
                "EXTERNAL", "external_font" -> File(context.filesDir, "external_font").let {
                    if (it.exists()) Typeface.createFromFile(it) else Typeface.DEFAULT
                }
                "SANS_SERIF" -> Typeface.SANS_SERIF
                "SERIF" -> Typeface.SERIF
                "MONOSPACE" -> Typeface.MONOSPACE
                else -> Typeface.DEFAULT
            }
            // Sizes go through float(), so a list entry stored as the text "24" works as well as a
            // number.
            fontSize = float("FONT_SIZE", fontSize)
            lineNumberTextSize = float("FONT_SIZE_LINE_NUM", lineNumberTextSize)
            imeSuggestion = bool("IME_SUGGESTION", imeSuggestion)
            imeFullscreen = bool("IME_FULLSCREEN", imeFullscreen)
            // One entry per code in LicenseManager.shortcutKeys, under "SHORTCUT_ASSIGN" followed
            // by the code. A code with neither a stored nor a default assignment maps to "NONE:".
            shortcutSettings = LicenseManager.shortcutKeys.associate { (code, _) ->
                code to str("SHORTCUT_ASSIGN$code", LicenseManager.defaultShortcuts[code] ?: "NONE:")
            }
            useVolumeKey = bool("USE_VOLUME_KEY", useVolumeKey)
            autoIndent = bool("AUTO_INDENT", autoIndent)
            shiftLock = bool("SHIFT_LOCK", shiftLock)
            ctrlPreIme = bool("CTRL_PRE_IME", ctrlPreIme)
            compatMode = bool("COMPAT_MODE", compatMode)
            rubyMode = str("RUBY", rubyMode)
            autoCloseBrackets = bool("AUTO_CLOSE_BRACKETS", autoCloseBrackets)

            wordWrap = bool("WORD_WRAP", wordWrap)
            wrapUnitPortrait = str("WRAPCHAR_P", wrapUnitPortrait)
            // Wrap widths arrive as list text and are parsed by int(); unparsable text keeps the
            // object's own width.
            wrapWidthPortrait = int("WRAPWIDTH_P", wrapWidthPortrait)
            wrapUnitLandscape = str("WRAPCHAR_L", wrapUnitLandscape)
            wrapWidthLandscape = int("WRAPWIDTH_L", wrapWidthLandscape)
            tabWidthUnit = str("TAB_CHAR", tabWidthUnit)
            // A stored "8" becomes a tab width of 8.
            tabWidth = int("TAB_WIDTH", tabWidth)
            lineSpacing = int("LINE_SPACE", lineSpacing)
            showLineNumbers = bool("SHOW_LINE_NUMBERS", showLineNumbers)
            logicalLineNumber = bool("LOGICAL_LINE_NUMBER", logicalLineNumber)
            showTab = bool("SHOW_TAB", showTab)
            showFullWidthSpace = bool("SHOW_FULLWIDTH_SPACE", showFullWidthSpace)
            showUnderline = bool("SHOW_UNDERLINE", showUnderline)
            forceScroll = bool("FORCE_SCROLL", forceScroll)
            dontMoveOffScreenCursor = bool("DONT_MOVE_OFFSCREEN_CURSOR", dontMoveOffScreenCursor)
            switchTabByFlick = bool("SWITCH_TAB_BY_FLICK", switchTabByFlick)
            highlightKeywords = bool("HIGHLIGHT_KEYWORDS", highlightKeywords)
            highlightExtra = bool("HIGHLIGHT_EXTRA", highlightExtra)
            showPosition = bool("SHOW_POSITION", showPosition)
            positionMode = str("POSITION_MODE", positionMode)
            countMode = bool("COUNT_WITHOUT_LINEBREAK", countMode)
            showWordCounter = bool("SHOW_WORD_COUNTER", showWordCounter)
            showLineCounter = bool("SHOW_LINE_COUNTER", showLineCounter)
            showCharacterCounter = bool("SHOW_CHAR_COUNTER", showCharacterCounter)
            counterLocation = str("COUNTER_LOCATION", counterLocation)
            statusShowFilename = bool("STATUS_FILENAME", statusShowFilename)
            statusShowCharset = bool("STATUS_CHARSET", statusShowCharset)
            statusShowLinebreak = bool("STATUS_LINEBREAK", statusShowLinebreak)
            statusShowInsertMode = bool("STATUS_INSERT_MODE", statusShowInsertMode)
            statusShowSelection = bool("STATUS_SELECTION", statusShowSelection)
            statusShowClock = bool("STATUS_CLOCK", statusShowClock)
            statusShowBattery = bool("STATUS_BATTERY", statusShowBattery)

            // Colours go through int() like the other numbers, so a value stored as an Int is used
            // directly.
            textColorLight = int("TEXT_COLOR_LIGHT", textColorLight)
            highlightColorLight = int("HIGHLIGHT_COLOR_LIGHT", highlightColorLight)
            underlineColorLight = int("UNDERLINE_COLOR_LIGHT", underlineColorLight)
            textColorDark = int("TEXT_COLOR_DARK", textColorDark)
            highlightColorDark = int("HIGHLIGHT_COLOR_DARK", highlightColorDark)
            underlineColorDark = int("UNDERLINE_COLOR_DARK", underlineColorDark)
            wallpaperPortrait = str("KEY_WALLPAPER_PORTRAIT", wallpaperPortrait)
            wallpaperLandscape = str("KEY_WALLPAPER_LANDSCAPE", wallpaperLandscape)
            wallpaperTransparency = str("KEY_WALLPAPER_TRANSPARENCY", wallpaperTransparency)

            showToolbar = bool("SHOW_TOOLBAR", showToolbar)
            hideToolbarInLandscape = bool("HIDE_TOOLBAR_LANDSCAPE", hideToolbarInLandscape)
            // Not taken from the snapshot: StorageManager2 builds the toolbar list from the
            // context itself.
            toolbarItems = StorageManager2.getToolbarItems(context)
            toolbarFontSize = int("TOOLBAR_FONT_SIZE", toolbarFontSize)

            clipboardHistory = bool("CLIPBOARD_HISTORY", clipboardHistory)
            searchIgnoreCase = bool("SEARCH_IGNORE_CASE", searchIgnoreCase)
            searchRegex = bool("SEARCH_REGEX", searchRegex)
            adsEnabled = bool("SHOW_ADS_", adsEnabled)
            disableInterstitial = bool("DISABLE_INTERSTITIAL", disableInterstitial)
        }
    }

    /**
     * Uses the typed getters of the preferences instead of the snapshot helpers. Each default is
     * the new BootSettings' own value.
     */
    fun loadBootSettings(): BootSettings = BootSettings().apply {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        autoCapitalize = prefs.getBoolean("KEY_AUTO_CAPITALIZE", autoCapitalize)
        checkHardKeyboard = prefs.getBoolean("CHECK_HARD_KEYBOARD", checkHardKeyboard)
    }

    /** Id of the drawable named [name], 0 if there is none. */
    fun getDrawableId(name: String): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)
}
