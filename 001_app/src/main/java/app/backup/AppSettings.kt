/*
 * A plain holder for the editor's settings: every field is a public mutable property with a
 * default, and the class has no logic of its own, so a loader assigns the fields one at a time and
 * readers see whatever was assigned last. Values keep the form their preferences use. Some choices
 * stay strings, such as "m", "top" and "30". Sizes are floats, and widths, percents and indexes
 * are ints.
 */
package app.backup

import android.content.Intent
import android.graphics.Typeface

/**
 * The editor's settings, read from the default shared preferences by
 * settings.SettingsRepository.load(). The initial values are the defaults of an unset key.
 */
class AppSettings {
    // Files
    var openCharset = ""
    var saveCharset = ""
    /** Index into R.array.LineBreak (0 CR, 1 LF, 2 CR+LF); -1 keeps the file's own. */
    var saveLinebreak = -1
    var createBackup = true
    var defaultFolder = ""
    var defaultExtension = "txt"
    var useSystemFilePicker = false
    var startupMode = ""
    var openAllFiles = false
    var periodicSave = false
    var autoSaveEnabled = false
    var saveWithoutConfirm = false

    // Floating action buttons: function ids of FabUtil
    var fabEditor = ""
    var fabStartup = ""
    var fabViewer = ""
    var delayedActionButtons = false

    // Direct intent (app chosen in the settings)
    var directIntent: Intent? = null
    var directIntentName = ""

    // Font and input
    var typeface: Typeface? = Typeface.DEFAULT
    var fontSize = 18f
    var lineNumberTextSize = 12f
    var imeSuggestion = true
    var imeFullscreen = false
    /**
     * Maps a key code to a function string, the same shape as LicenseManager.defaultShortcuts
     * (KEYCODE_S to "SAVE:"), and starts empty.
     */
    var shortcutSettings: Map<Int, String> = emptyMap()
    var useVolumeKey = false
    var autoIndent = true
    var shiftLock = false
    var ctrlPreIme = false
    var compatMode = false
    var rubyMode = ""
    var autoCloseBrackets = false

    // View
    var wordWrap = true
    /**
     * Each wrap width is kept as a count and a unit character, the pair
     * LicenseManager.showWidthDialog edits, e.g. 80 and "m"; portrait and landscape keep separate
     * pairs.
     */
    var wrapUnitPortrait = "m"
    var wrapWidthPortrait = 0
    var wrapUnitLandscape = "m"
    var wrapWidthLandscape = 0
    /**
     * The same count-and-unit pair as the wrap width, defaulting to 4 and "m".
     */
    var tabWidthUnit = "m"
    var tabWidth = 4
    /** Percent added to single spacing. */
    var lineSpacing = 0
    var showLineNumbers = true
    var logicalLineNumber = false
    var showTab = false
    var showFullWidthSpace = false
    var showUnderline = false
    var forceScroll = false
    var dontMoveOffScreenCursor = false
    var switchTabByFlick = false
    var highlightKeywords = true
    var highlightExtra = true
    var showPosition = true
    /** "rowcolumn" or "number". */
    var positionMode = "rowcolumn"
    /** When set, line breaks are left out of the character counts. */
    var countMode = false
    // The counter box: which counts it shows, and "top" or "bottom"
    var showWordCounter = false
    var showLineCounter = false
    var showCharacterCounter = false
    var counterLocation = "top"
    var statusShowFilename = true
    var statusShowCharset = true
    var statusShowLinebreak = true
    var statusShowInsertMode = true
    var statusShowSelection = true
    var statusShowClock = false
    var statusShowBattery = false

    // Colours and wallpaper
    var textColorLight = 0xFF000000.toInt()
    var highlightColorLight = 0x6633B5E5
    var underlineColorLight = 0xFF808080.toInt()
    /**
     * 0xFF000000 and 0xFFFFFFFF exceed Int.MAX_VALUE, so Kotlin types them as Long, and toInt()
     * keeps the low 32 bits as a negative Int with the same bits; 0x6633B5E5 fits an Int as it is.
     */
    var textColorDark = 0xFFFFFFFF.toInt()
    var highlightColorDark = 0x6633B5E5
    var underlineColorDark = 0xFF808080.toInt()
    /**
     * LicenseManager.setWallpaper stores "res:" plus a Wallpaper's drawableName here, for both
     * orientations.
     */
    var wallpaperPortrait = ""
    var wallpaperLandscape = ""
    /** Percent, as text (a list preference value). */
    var wallpaperTransparency = "30"

    // Toolbar
    var showToolbar = true
    var hideToolbarInLandscape = false
    var toolbarItems: List<String> = emptyList()
    /** 0 large, 1 medium, 2 small. */
    var toolbarFontSize = 2

    // Misc
    var clipboardHistory = true
    var searchIgnoreCase = true
    var searchRegex = false
    var adsEnabled = false
    var disableInterstitial = false
}
