/*
 * Runs Main under Robolectric, opens the settings screen the way Main's PREFERENCES function does,
 * changes values in each pane, then returns to Main and checks that the editor fragment applied
 * them. Every test must call openSettings first, because it sets mainController and controller,
 * and the settings, ef, header and pane getters read those on each use. The helpers click
 * preferences, pass ListPreference choices through their change listener, press buttons on the
 * latest AlertDialog and idle the main looper after every step. Picker results are faked with
 * receiveResult, using FileProvider URIs for files written to the cache directory. waitFor polls
 * for work that one idle doesn't finish.
 */
package jp.sysara.pandora.settings

import jp.sysara.pandora.jotaplus.installLocalFileService
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import app.editor.EditorFragment
import app.editor.AdManager
import app.editor.FabUtil
import app.storage.StorageManager2
import java.io.File
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder
import jp.sysara.pandora.jotaplus.ColorPickerActivity
import jp.sysara.pandora.jotaplus.AboutActivity
import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import android.widget.ListView
import android.widget.Button
import android.net.Uri
import app.rescue.SparseCache
import app.theme2.ThemeManager

/** The settings screen as Main opens it: panes, the keys they store, and Main applying them. */
private const val MARKET = "market://details?id=jp.sysara.pandora.jota.plus.prokey"

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Looked up on every access rather than held in a field.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Both fields are set only by openSettings; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainController: ActivityController<Main>
    private lateinit var controller: ActivityController<SettingsActivity>
    private val settings get() = controller.get()
    /**
     * The EditorFragment kept in Main's notificationHelper; after backToMain, the assertions read
     * its settings for stored values and its editor for what reached the view.
     */
    private val ef: EditorFragment get() = mainController.get().notificationHelper

    /**
     * Runs before every test, ahead of any openSettings call.
     */
    @Before
    fun registerLocalService() {
        installLocalFileService()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Main, then its PREFERENCES function, then the settings screen that it started. */
    private fun openSettings(paid: Boolean = false): SettingsActivity {
        // the tree picker starts at the primary volume
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", File("/storage/emulated/0"), "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build())
        // setup() takes Main from create to resumed with a plain ACTION_MAIN intent.
        mainController = Robolectric.buildActivity(Main::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // With paid set, a value is committed through JotaTextEditor.sPrefObufuscator before
        // settings open; the licensed branches of the later tests depend on it.
        if (paid) JotaTextEditor.sPrefObufuscator!!.run { putLong("p", 1L); commitEdits() }
        // Fires the same function key the editor's shortcuts use; Main answers by starting
        // SettingsActivity, which the next lines pick up.
        ef.shortcutListener.onFunctionKey("PREFERENCES:")
        val intent = shadowOf(mainController.get()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // The same launch is also popped from the for-result queue, so neither of Main's queues
        // keeps it.
        shadowOf(mainController.get()).nextStartedActivityForResult
        // Main is paused and stopped, as it would be behind the settings screen; backToMain
        // restarts it from this state.
        mainController.pause().stop()
        // The settings screen is built from the intent that Main actually sent, so whatever extras
        // Main put on it reach the screen unchanged.
        controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        idle()
        return settings
    }

    /** Leaves the settings screen; Main comes back to the front. */
    private fun backToMain() {
        controller.pause().stop().destroy()
        // The assertions that follow backToMain depend on Main's restart and resume applying what
        // the panes stored.
        mainController.restart().resume()
        idle()
    }

    /**
     * The fragment in preference_holder hosts both the header list and the open pane as its child
     * fragments.
     */
    private val headerFragment get() = settings.supportFragmentManager.findFragmentById(R.id.preference_holder) as SettingsActivity.PreferenceHeaderFragmentCompatImpl
    private val header get() = headerFragment.childFragmentManager.fragments.filterIsInstance<SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader>().first()
    /**
     * The last child that is a PreferenceFragmentCompat, which is taken to be the pane opened most
     * recently.
     */
    private val pane get() = headerFragment.childFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().last()

    private fun openPane(key: String): PreferenceFragmentCompat {
        // Clicking the header row opens its fragment; idling lets the fragment transaction commit
        // before pane is read.
        header.findPreference<Preference>(key)!!.performClick()
        idle()
        return pane
    }

    /**
     * Goes through the OnBackPressedDispatcher, as the system back key would, and then idles so
     * the pane's pop completes.
     */
    private fun back() { settings.onBackPressedDispatcher.onBackPressed(); idle() }

    private fun PreferenceFragmentCompat.click(key: String) { findPreference<Preference>(key)!!.performClick(); idle() }

    /** What the list dialog does with a picked entry. */
    private fun PreferenceFragmentCompat.choose(key: String, value: String) {
        val lp = findPreference<ListPreference>(key)!!
        // The pane's listener runs first and may veto the change; in that case the old value
        // stays, and any dialog or picker the listener opened is still recorded.
        if (lp.callChangeListener(value)) lp.value = value
        idle()
    }

    /**
     * This is the latest dialog of any screen, so the tests call press straight after the click
     * that opens the dialog they mean.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) { alert().getButton(button).performClick(); idle() }

    /**
     * Collects every view of the given type depth-first in child order, so index 0 is the first
     * one in the tree; a leaf of another type yields an empty list.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> = if (type.isInstance(view)) listOf(type.cast(view)!!)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList()

    @Test
    fun headerListOpensEachPane_titleFollows() {
        openSettings()
        val keys = listOf("pref_file", "pref_view", "pref_font", "pref_wallpaper", "pref_input", "pref_search", "pref_fab",
            "pref_shortcut", "pref_vext", "pref_rescuecenter", "pref_misc", "pref_about")
        // Each key must name a header row whose fragment class matches the pane that opens; that
        // pane must hold preferences, and the activity title must take the row's title.
        for (key in keys) {
            val title = header.findPreference<Preference>(key)!!.title
            val p = openPane(key)
            assertEquals(header.findPreference<Preference>(key)!!.fragment, p.javaClass.name)
            assertTrue(p.preferenceScreen.preferenceCount > 0)
            assertEquals(title, settings.title)
            // Back returns to the header list, so the next key is clicked there.
            back()
        }
        // Unlicensed, the header also offers purchase (BillingTest), PRO-KEY and the reward video.
        header.findPreference<Preference>("pref_phone_activate")!!.performClick()
        idle()
        // The positive button of the activation prompt sends the user to the market page named by
        // MARKET.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(MARKET, shadowOf(settings).nextStartedActivity.dataString)
        header.findPreference<Preference>("pref_phone_trial")!!.performClick()
        assertEquals("jp.sysara.pandora.jotaplus.REWARDED_VIDEO", shadowOf(settings).nextStartedActivity.action)
        // Starting the reward video also finishes the settings screen.
        assertTrue(settings.isFinishing)
    }

    @Test
    fun filePaneKeysReachTheEditor_treePickerAndForgetStorageFolder() {
        openSettings()
        openPane("pref_file").run {
            choose("CHARSET_OPEN", "Shift_JIS")
            choose("CHARSET_SAVE", "UTF-16")
            choose("LINEBREAK_SAVE", "1")
            choose("KEY_STARTUP_ACTION", "startup_new")
            // The editor's own file selector needs a granted folder from R on: the tree picker asks for it.
            click("USE_SAF")
            // The first click turns USE_SAF on directly; the second shows a confirmation whose
            // positive button launches the tree picker.
            assertTrue(prefs.getBoolean("USE_SAF", false))
            click("USE_SAF")
            press(AlertDialog.BUTTON_POSITIVE)
            val tree = shadowOf(settings).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.intent.action)
            // A tree URI from the external storage provider for the Docs folder on the primary
            // volume, the volume registered in openSettings.
            val treeUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Docs")
            shadowOf(settings).receiveResult(tree.intent, Activity.RESULT_OK, Intent().setData(treeUri))
            idle()
            // Once a tree is granted, its URI is kept in the separate "storage" preferences and
            // USE_SAF reads false; forgetting the folder removes the URI and sets USE_SAF back to
            // true.
            assertEquals(treeUri.toString(), app.getSharedPreferences("storage", 0).getString("storage_uri", null))
            assertFalse(findPreference<TwoStatePreference>("USE_SAF")!!.isChecked)
            assertFalse(prefs.getBoolean("USE_SAF", true))
            click("btn_clear_storage_uri")
            press(AlertDialog.BUTTON_POSITIVE)
            assertNull(app.getSharedPreferences("storage", 0).getString("storage_uri", null))
            assertTrue(prefs.getBoolean("USE_SAF", false))
        }
        backToMain()
        // LINEBREAK_SAVE is stored as the string "1" and reaches the editor as the Int 1.
        assertEquals("Shift_JIS", ef.settings.openCharset)
        assertEquals("UTF-16", ef.settings.saveCharset)
        assertEquals(1, ef.settings.saveLinebreak)
        assertEquals("startup_new", ef.settings.startupMode)
    }

    @Test
    fun fontInputViewSearchFabShortcutPanes_areAppliedOnReturnToMain() {
        openSettings()
        openPane("pref_font").run {
            // A font file through the system picker, then a built-in font, which drops the file.
            choose("FONT", "EXTERNAL")
            val open = shadowOf(settings).nextStartedActivityForResult.intent
            // EXTERNAL doesn't keep a value by itself; it opens the system document picker, and
            // the font file comes back as that picker's result.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
            // The file's content is never checked here, only that it is copied and named.
            val font = File(app.cacheDir, "docs/Mine.ttf").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
            // getUriForFile needs a FileProvider with this authority declared for the app, and the
            // cache path must fall inside the paths it shares.
            shadowOf(settings).receiveResult(open, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, app.packageName + ".fileprovider", font)))
            // The copy finishes off the main looper, so the test polls until the summary shows the
            // display name of the picked file.
            waitFor { findPreference<ListPreference>("FONT")!!.summary == "Mine.ttf" }
            // The preference stores a fixed token, and the copy lands under filesDir with that
            // same name.
            assertEquals("external_font", prefs.getString("FONT", null))
            assertTrue(File(app.filesDir, "external_font").exists())
            choose("FONT", "MONOSPACE")
            // Choosing a built-in font deletes the copied file, again asynchronously.
            waitFor { !File(app.filesDir, "external_font").exists() }
            choose("FONT_SIZE", "24")
        }
        back()
        openPane("pref_input").run {
            // One click leaves autoIndent false by the end of the test, so it starts out on.
            click("AUTO_INDENT")
            // Ruby mode offers its toolbar button.
            choose("RUBY", "aozora")
            // The confirmation adds the RUBY: toolbar item, which is checked near the end.
            press(AlertDialog.BUTTON_POSITIVE)
        }
        back()
        openPane("pref_view").run {
            click("WORD_WRAP")
            click("SHOW_WORD_COUNTER")
            choose("COUNTER_LOCATION", "bottom")
            click("btn_tabwidth")
            // The tab dialog's first EditText takes the width and the second the unit, in the
            // order of views' depth-first walk.
            views(alert().window!!.decorView, EditText::class.java).let { it[0].setText("8"); it[1].setText("i") }
            press(AlertDialog.BUTTON_POSITIVE)
            click("btn_line_space")
            // Progress 20 is expected to come back at the end as a line-spacing multiplier of 1.2.
            views(alert().window!!.decorView, SeekBar::class.java)[0].progress = 20
            press(AlertDialog.BUTTON_POSITIVE)
        }
        back()
        openPane("pref_search").click("SEARCH_REGEX")
        back()
        // Taken from FabUtil rather than written out, so the test follows whatever functions the
        // editor list offers.
        val fab = FabUtil.getFunctionNames("EDITOR").last()
        openPane("pref_fab").choose("KEY_FAB_EDITOR", fab)
        back()
        val shortcut = openPane("pref_shortcut").run {
            // Each shortcut key is SHORTCUT_ASSIGN followed by the key code; KEYCODE_S is 47,
            // which gives SHORTCUT_ASSIGN47.
            val lp = findPreference<ListPreference>("SHORTCUT_ASSIGN" + KeyEvent.KEYCODE_S)!!
            val value = lp.entryValues.last().toString()
            choose(lp.key, value)
            value
        }
        backToMain()
        val s = ef.settings
        assertEquals(Typeface.MONOSPACE, s.typeface)
        assertEquals(24f, s.fontSize)
        assertFalse(s.autoIndent)
        assertEquals("aozora", s.rubyMode)
        assertTrue("RUBY:" in StorageManager2.getToolbarItems(app))
        assertFalse(s.wordWrap)
        // Both flags come from SHOW_WORD_COUNTER and COUNTER_LOCATION "bottom" in the view pane.
        assertTrue(ef.editor.firstCounterShown && ef.editor.countersAtBottom)
        assertEquals(8, ef.editor.tabWidth)
        assertEquals("i", ef.editor.tabWidthUnit)
        assertEquals(1.2f, ef.editor.lineSpacingMultiplier, 0.001f)
        assertTrue(s.searchRegex)
        assertEquals(fab, s.fabEditor)
        assertEquals(shortcut, s.shortcutSettings[KeyEvent.KEYCODE_S])
    }

    @Test
    fun wallpaperPane_coloursFromThePickerAndSampleWallpapersReachTheEditor_imageNeedsLicence() {
        openSettings()
        // red is a val assigned inside run; the compiler accepts this because run's contract calls
        // its lambda exactly once.
        val red: Int
        openPane("pref_wallpaper").run {
            choose("KEY_WALLPAPER_TRANSPARENCY", "50")
            // Unlicensed: the image entry has no handler.
            click("btn_wallpaper_portrait")
            assertNull(shadowOf(settings).nextStartedActivity)
            click("btn_jotagirl_1")
            // A built-in sample is stored as a res: reference under the portrait key.
            assertEquals("res:jotagirl01", prefs.getString("KEY_WALLPAPER_PORTRAIT", ""))
            click("btn_clear_wallpaper")
            // Clearing writes an empty string for landscape instead of removing the key, so the
            // null default isn't returned.
            assertEquals("", prefs.getString("KEY_WALLPAPER_LANDSCAPE", null))
            click("btn_ioandtar01")
            assertEquals("IoAndTar01", findPreference<Preference>("btn_wallpaper_portrait")!!.summary)
            click("btn_text_color")
            val request = shadowOf(settings).nextStartedActivityForResult
            assertEquals(ColorPickerActivity::class.java.name, request.intent.component!!.className)
            // The picker is built from the intent that settings sent, and its result is passed
            // back through receiveResult as if it had returned to settings.
            val picker = Robolectric.buildActivity(ColorPickerActivity::class.java, request.intent).setup().get()
            picker.findViewById<android.widget.RadioButton>(R.id.color_target_selection).performClick()
            val list = picker.findViewById<ListView>(R.id.color_list)
            list.adapter.getView(3, null, list).performClick()
            red = (list.adapter.getItem(3) as app.editor.ColorName).color
            picker.findViewById<Button>(R.id.color_ok).performClick()
            assertTrue(picker.isFinishing)
            shadowOf(settings).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            idle()
            // The selection colour lands in HIGHLIGHT_COLOR_LIGHT, even though btn_text_color is
            // the entry that opened the picker.
            assertEquals(red, prefs.getInt("HIGHLIGHT_COLOR_LIGHT", 0))
        }
        backToMain()
        assertEquals("50", ef.settings.wallpaperTransparency)
        assertEquals(red, ef.settings.highlightColorLight)
        assertEquals(red, ef.editor.highlightColor)
        // The colours never set came to the picker, and went back, as the editor's defaults.
        assertEquals(0xFF000000.toInt(), ef.editor.currentTextColor)
        assertEquals(0xFF808080.toInt(), ef.settings.underlineColorLight)
        assertNotNull(ef.editor.wallpaper)

        // Licensed, the image entry takes a picked image.
        mainController.pause().stop().destroy()
        openSettings(paid = true)
        openPane("pref_wallpaper").run {
            click("btn_wallpaper_portrait")
            val pick = shadowOf(settings).nextStartedActivityForResult.intent
            assertEquals("image/*", pick.type)
            val image = File(app.cacheDir, "docs/photo.png").apply {
                parentFile!!.mkdirs()
                // An 8x8 ARGB bitmap, compressed to PNG at quality 100, gives a real image file
                // rather than arbitrary bytes.
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, app.packageName + ".fileprovider", image)))
            // The pick is stored as port:portrait_wallpaper, the copy is
            // filesDir/portrait_wallpaper, and the picked display name is kept under its own key.
            waitFor { prefs.getString("KEY_WALLPAPER_PORTRAIT", "") == "port:portrait_wallpaper" }
            assertEquals("photo.png", prefs.getString("KEY_WALLPAPER_PORTRAIT_NAME", null))
            assertTrue(File(app.filesDir, "portrait_wallpaper").exists())
        }
    }

    @Test
    @Config(qualifiers = "land")
    fun sampleWallpaperInLandscapeIsWidenedToTheScreen() {
        openSettings()
        openPane("pref_wallpaper").click("btn_jotagirl_1")
        backToMain()
        // The square sample is drawn flush right on a canvas widened to the landscape screen.
        val wallpaper = ef.wallpaperBitmap!!
        assertTrue(wallpaper.width > wallpaper.height)
    }

    @Test
    fun themeChoiceRecreatesSettings_andMainAndTheOtherScreensTakeIt_orientationToo() {
        openSettings()
        // The light theme is where every test starts.
        assertTrue(ThemeManager(settings).isLightTheme())
        openPane("pref_wallpaper").choose("THEME", "darkgray")
        idle()
        assertEquals("darkgray", prefs.getString("THEME", null))
        // Choosing a theme re-themes the settings screen itself, as isLightTheme on settings then
        // shows.
        assertFalse(ThemeManager(settings).isLightTheme())
        back()
        openPane("pref_view").choose("KEY_ORIENTATION", "landscape")
        backToMain()
        val main = mainController.get()
        assertFalse(ThemeManager(main).isLightTheme())
        // KEY_ORIENTATION "landscape" reaches Main as a locked landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        // Under the dark theme, the editor text takes the dark-theme text colour from the
        // settings.
        assertEquals(ef.settings.textColorDark, ef.editor.currentTextColor)
        // Picker and About screens built fresh also read the stored theme.
        assertFalse(ThemeManager(Robolectric.buildActivity(ColorPickerActivity::class.java).setup().get()).isLightTheme())
        assertFalse(ThemeManager(Robolectric.buildActivity(AboutActivity::class.java).setup().get()).isLightTheme())
    }

    @Test
    fun miscPane_resetClearHistoryDirectIntent_rescueCenterSwitchAndLinks_verticalTextButton() {
        // Seeded before settings open: a FONT_SIZE other than the default for btn_init to reset,
        // and a history entry for btn_clear_history to remove.
        prefs.edit().putString("FONT_SIZE", "32").commit()
        app.getSharedPreferences("history", 0).edit().putString("/a.txt", "1").commit()
        openSettings()
        openPane("pref_misc").run {
            click("btn_clear_history")
            press(AlertDialog.BUTTON_POSITIVE)
            assertTrue(app.getSharedPreferences("history", 0).all.isEmpty())
            click("btn_init")
            press(AlertDialog.BUTTON_POSITIVE)
            // The reset removes keys instead of writing defaults, so FONT_SIZE is gone and Main
            // later reads 18.
            assertFalse(prefs.contains("FONT_SIZE"))
        }
        idle()
        openPane("pref_misc").run {
            // The last value that isn't empty, since an empty one can't serve as an Intent action.
            val value = app.resources.getStringArray(R.array.valueDirectIntent2).last { it.isNotEmpty() }
            choose("DIRECT_INTENT", value)
            val request = shadowOf(settings).nextStartedActivityForResult
            // The request wraps an Intent with the chosen action in EXTRA_INTENT.
            assertEquals(value, request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
            // The result names the handling component and carries an app name; the name ends the
            // summary and becomes directIntentName in the editor.
            shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK,
                Intent(value).setClassName("com.example.app", "com.example.app.Edit").putExtra("jota_text_editor_extra_appname", "Example"))
            idle()
            assertEquals(value, prefs.getString("DIRECT_INTENT", null))
            assertTrue(findPreference<ListPreference>("DIRECT_INTENT")!!.summary!!.endsWith(": Example"))
        }
        back()
        openPane("pref_rescuecenter").run {
            // This click turns the rescue centre off, which shows at the end as
            // SparseCache.enabled being false.
            click("ENABLE_RESCUE_CENTER")
            click("btn_restore_saved_file")
            val started = shadowOf(settings).nextStartedActivity
            assertEquals(RescueCenterActivity::class.java.name, started.component!!.className)
            // Restoring a saved file starts RescueCenterActivity with mode PARAM_SAVED_FILE.
            assertEquals("PARAM_SAVED_FILE", started.getStringExtra("mode"))
        }
        back()
        openPane("pref_vext").run {
            click("btn_start_vtext")
            // Confirming the dialog adds the VERTICALVIEW: toolbar item.
            press(AlertDialog.BUTTON_POSITIVE)
            assertTrue("VERTICALVIEW:" in StorageManager2.getToolbarItems(app))
        }
        backToMain()
        assertEquals(18f, ef.settings.fontSize)
        assertEquals("Example", ef.settings.directIntentName)
        assertFalse(SparseCache.enabled)
    }

    @Test
    fun aboutPane_aboutScreenLinksEulaChangeLogProKeyAndRewardVideo() {
        openSettings()
        openPane("pref_about").run {
            click("btn_about")
            assertEquals(AboutActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
            click("btn_privacy_policy")
            assertEquals(Uri.parse(app.getString(R.string.url_privacy_policy)), shadowOf(settings).nextStartedActivity.data)
            click("btn_eula")
            // The dialog's message is the EULA text, and agreeing to it records EULA_AGREED_COMM.
            assertEquals(app.getString(R.string.text_eula), alert().findViewById<android.widget.TextView>(android.R.id.message)!!.text)
            press(AlertDialog.BUTTON_POSITIVE)
            assertTrue(prefs.getBoolean("EULA_AGREED_COMM", false))
            click("btn_changelog")
            press(AlertDialog.BUTTON_NEUTRAL)
            // The neutral button of the change log sets NeedChangeLog to -1.
            assertEquals(-1, prefs.getInt("NeedChangeLog", 0))
            // Purchase PRO opens the purchase screen (BillingTest).
            click("btn_purchase_pro")
            assertEquals(jp.sysara.pandora.jotaplus.Billing::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
            // No PRO-KEY app: its market page.
            click("btn_activate_prokey")
            press(AlertDialog.BUTTON_POSITIVE)
            assertEquals(MARKET, shadowOf(settings).nextStartedActivity.dataString)
            // The consent form goes to the consent SDK (a stand-in here).
            click("btn_consent_gdpr")
            // The click leaves AdManager.consentForm set.
            assertNotNull(AdManager.consentForm)
            click("btn_reward_video")
            assertEquals("jp.sysara.pandora.jotaplus.REWARDED_VIDEO", shadowOf(settings).nextStartedActivity.action)
            assertTrue(settings.isFinishing)
        }
    }

    @Test
    fun exportAndImportSettingsThroughTheSystemPicker_forLicensedUsersOnly() {
        openSettings()
        openPane("pref_misc").click("btn_import_preferences")
        assertEquals(MARKET, shadowOf(settings).nextStartedActivity.dataString)
        // Unlicensed, import starts only the market page, after which the queue is empty.
        assertNull(shadowOf(settings).nextStartedActivity)
        // Both activities are destroyed, so the licensed run starts again from a fresh Main.
        controller.pause().stop().destroy()
        mainController.destroy()

        openSettings(paid = true)
        // Once licensed, the purchase header is hidden.
        assertFalse(header.findPreference<Preference>("pref_phone_purchase")!!.isVisible)
        openPane("pref_misc").run {
            click("btn_export_preferences")
            press(AlertDialog.BUTTON_POSITIVE)
            val create = shadowOf(settings).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
            assertEquals("jotaplus_preferences.export", create.getStringExtra(Intent.EXTRA_TITLE))
            fun uri(name: String, text: String) = FileProvider.getUriForFile(app, app.packageName + ".fileprovider",
                File(app.cacheDir, "docs/$name").apply { parentFile!!.mkdirs(); writeText(text) })
            // FONT_SIZE is 14 when the export runs and is changed to 10 afterwards, so only a
            // working import can bring 14 back.
            prefs.edit().putString("FONT_SIZE", "14").commit()
            // The target file starts out empty, and the export writes into it through the content
            // URI.
            shadowOf(settings).receiveResult(create, Activity.RESULT_OK, Intent().setData(uri("jotaplus_preferences.export", "")))
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(R.string.msg_export_success), ShadowToast.getTextOfLatestToast())
            prefs.edit().putString("FONT_SIZE", "10").commit()

            // The toast is reset so that the next waitFor sees only this import's message; the
            // confirmation is then accepted and the document picker answered with uri.
            fun import(uri: android.net.Uri) {
                ShadowToast.reset()
                click("btn_import_preferences")
                press(AlertDialog.BUTTON_POSITIVE)
                val open = shadowOf(settings).nextStartedActivityForResult.intent
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
                shadowOf(settings).receiveResult(open, Activity.RESULT_OK, Intent().setData(uri))
            }
            // A file that isn't a signed export changes nothing.
            import(uri("other.export", "not an export"))
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(R.string.msg_import_badfile), ShadowToast.getTextOfLatestToast())
            assertEquals("10", prefs.getString("FONT_SIZE", ""))
            // Nor does one that holds some other serialized object, which isn't even read.
            val probe = File(app.cacheDir, "docs/probe.export").apply { java.io.ObjectOutputStream(outputStream()).use { it.writeObject(Probe()) } }
            import(FileProvider.getUriForFile(app, app.packageName + ".fileprovider", probe))
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertFalse(Probe.read)
            // The signed export brings the settings back.
            import(FileProvider.getUriForFile(app, app.packageName + ".fileprovider", File(app.cacheDir, "docs/jotaplus_preferences.export")))
            // Success is reported as a dialog message, not a toast, so the test polls the latest
            // dialog.
            waitFor { alert().isShowing && alert().findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.msg_import_success) }
            assertEquals("14", prefs.getString("FONT_SIZE", ""))
        }
    }

    class Probe : java.io.Serializable {
        /**
         * Java serialization calls a private readObject(ObjectInputStream) while it deserializes
         * an instance, so read becomes true only if a Probe is read back.
         */
        private fun readObject(input: java.io.ObjectInputStream) { read = true }
        companion object { var read = false }
    }

    /**
     * done is checked before the deadline, so a condition that already holds returns at once.
     * Otherwise it idles the main looper and sleeps 10 ms between tries, and fails with "timed
     * out" once ms have passed (10 s by default).
     */
    private fun waitFor(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }
}
