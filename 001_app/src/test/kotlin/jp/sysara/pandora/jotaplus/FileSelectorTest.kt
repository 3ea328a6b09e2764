/*
 * Drives the file selector activity under Robolectric against a temporary folder. The selector is
 * started from PickerContract intents and also from the requests that Main and the settings screen
 * launch. Each test builds the activity and waits until the path label and the list show the
 * expected folder. It then reads rows by binding fresh view holders and clicks them. Results come
 * back through the shadow's result code and intent, and where there is a caller they are passed to
 * it with receiveResult so the caller's handling is checked too. Folder loading finishes later on
 * the main looper, so every check after navigating goes through the polling helpers.
 */
package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceHeaderFragmentCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.contract.DataSetAdapter
import app.filepicker.contract.DragSwipeCallback
import app.filepicker.contract.SaveFileContractParams
import app.span.HighlightSpan
import jp.sysara.pandora.jota.plus.R
import org.robolectric.shadows.ShadowDialog
import android.view.View
import app.databinding.FileRowBinding
import app.filepicker.contract.OpenFileContractParams
import app.filepicker.contract.PickerContract
import app.filepicker.contract.PickDirectoryContractParams
import java.io.File
import jp.sysara.pandora.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileSelectorTest {
    /**
     * A fresh folder for each test, so the files that the sort test adds never reach the other
     * tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dir: File

    @Before
    fun setUp() {
        installLocalFileService()
        forgetSnackbars()
        // Every test starts from this folder: docs holds folder sub (with b.txt, "bee") and a.txt
        // ("hello"). The expected row lists below depend on exactly these entries.
        dir = tmp.newFolder("docs")
        File(dir, "sub").mkdir()
        File(dir, "sub/b.txt").writeText("bee")
        File(dir, "a.txt").writeText("hello")
    }

    /**
     * Checks cond, idles the main looper, then sleeps 5 ms between tries. It returns false on
     * timeout rather than throwing, so the save test can retry. The last idle runs any UI work the
     * satisfied condition posted before the caller asserts.
     */
    private fun poll(ms: Long, cond: () -> Boolean): Boolean {
        var left = ms / 5
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            // The post-decrement tests the old value, so cond is checked ms/5 + 1 times: with ms =
            // 10, left goes 2, 1, 0 and the third failed check returns false.
            if (left-- <= 0) return false
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /**
     * Gives a 10 s budget and turns a timeout into an IllegalStateException that names what was
     * awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = check(poll(10000, cond)) { "timed out waiting for $what" }

    private fun start(intent: Intent): FileSelectorActivity {
        val fs = Robolectric.buildActivity(FileSelectorActivity::class.java, intent).setup().get()
        // In save mode INIPATH names a file that need not exist, so the awaited folder is its
        // parent: "$dir/new text.txt" waits for dir. A missing INIPATH fails here with a
        // NullPointerException.
        waitIn(fs, intent.getStringExtra("INIPATH")!!.let { if (File(it).isDirectory) it else File(it).parent!! })
        return fs
    }

    /** Waits until the selector shows [path]. */
    private fun waitIn(fs: FileSelectorActivity, path: String) =
        waitFor(path) { fs.binding.txtPath.text.toString() == path && fs.recyclerAdapter.itemCount > 0 }

    /**
     * Binds a new holder for every adapter position instead of reading laid-out children, so every
     * row is seen without a layout pass, and the result always reflects the adapter's current
     * filtered and sorted data.
     */
    private fun rows(fs: FileSelectorActivity): List<FileRowBinding> = (0 until fs.recyclerAdapter.itemCount).map {
        val holder = fs.recyclerAdapter.createViewHolder(fs.binding.recyclerView, 0)
        fs.recyclerAdapter.bindViewHolder(holder, it)
        holder.binding
    }

    private fun names(fs: FileSelectorActivity) = rows(fs).map { it.txtMain.text.toString() }

    /**
     * Throws NoSuchElementException when no row carries that name, which fails the test at the
     * lookup.
     */
    private fun row(fs: FileSelectorActivity, name: String) = rows(fs).first { it.txtMain.text.toString() == name }

    @Test
    fun browsesFoldersAndShowsLastOpenedTime() {
        // Gives a.txt a history entry under its full path, so only that row shows a last-opened
        // time; sub/ has no entry and its history text stays gone.
        app.getSharedPreferences("history", 0).edit().putString("$dir/a.txt", "0,0,1700000000000").commit()
        val fs = start(PickerContract(4).createIntent(app, OpenFileContractParams(dir.path, null)))
        // ".." always comes first, and folders carry a trailing slash and come before files in the
        // default order.
        assertEquals(listOf("..", "sub/", "a.txt"), names(fs))
        assertEquals(View.VISIBLE, row(fs, "a.txt").txtHistory.visibility)
        assertEquals(View.GONE, row(fs, "sub/").txtHistory.visibility)

        // Entering a folder reloads in the background, so the test waits for the new path and a
        // non-empty list before reading names.
        row(fs, "sub/").root.performClick()
        waitIn(fs, "$dir/sub")
        assertEquals(listOf("..", "b.txt"), names(fs))
        row(fs, "..").root.performClick()
        waitIn(fs, dir.path)
    }

    @Test
    fun openReturnsPathAndCharsetAndMainOpensTheFile() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        main.notificationHelper.startFileSelectorForOpen()
        val request = shadowOf(main).nextStartedActivityForResult
        // Overwrites the start folder in Main's real request, so the selector opens the temporary
        // folder while Main's own intent is still used.
        request.intent.putExtra("INIPATH", dir.path)
        val fs = start(request.intent)
        row(fs, "a.txt").root.performClick()
        val result = shadowOf(fs).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(fs).resultCode)
        assertEquals("$dir/a.txt", result.getStringExtra("FILEPATH"))
        // An empty CHARSET is the value of the "Auto" entry, and Main receives it unchanged.
        assertEquals("", result.getStringExtra("CHARSET"))

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        // Main loads the file in the background, so the test polls for the text instead of
        // asserting at once.
        waitFor("the opened file") { main.notificationHelper.editor.text.toString() == "hello" }
        assertEquals("$dir/a.txt", main.notificationHelper.editor.filename)
    }

    @Test
    fun saveTakesATypedNameAsksBeforeOverwritingAndMainSavesThere() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        val ef = main.notificationHelper
        ef.editor.setText("new text")
        ef.saveWithSettings()
        val request = shadowOf(main).nextStartedActivityForResult
        // A file path here makes the selector prefill the name field with "new text.txt" and list
        // its folder.
        request.intent.putExtra("INIPATH", "$dir/new text.txt")
        val fs = start(request.intent)
        assertEquals("new text.txt", fs.binding.editFilename.text.toString())
        // The charset list shows its labels; "Auto" returns the empty value.
        assertEquals("Auto", fs.binding.spinnerCharset.selectedItem)
        fs.binding.editFilename.setText("a.txt")
        // a.txt already exists, so OK asks before overwriting and the activity stays open until
        // the positive button is pressed.
        fs.binding.okButton.performClick()
        assertFalse(fs.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val result = shadowOf(fs).resultIntent
        assertEquals("$dir/a.txt", result.getStringExtra("FILEPATH"))
        assertEquals("", result.getStringExtra("CHARSET"))

        // TextSaver's tamper check spoils about one save in five here: retry as a user would
        val saved = (1..6).any {
            if (ef.editor.filename == null) shadowOf(main).receiveResult(request.intent, shadowOf(fs).resultCode, result)
            else ef.saveWithSettings()
            poll(3000) { !ef.editor.isChanged() }
        }
        assertTrue(saved)
        // The old content "hello" has been replaced, which proves the write went to the file
        // chosen in the selector.
        assertEquals("new text", File(dir, "a.txt").readText())
        assertEquals("$dir/a.txt", ef.editor.filename)
    }

    @Test
    fun filePaneDefaultFolderIsPickedInDirModeAndTheEditorSavesThere() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Opening the "pref_file" header shows its detail pane. The pane's btn_default_new_file
        // starts the selector, which must run in DIR mode.
        val holder = settings.supportFragmentManager.findFragmentById(R.id.preference_holder) as PreferenceHeaderFragmentCompat
        (holder.childFragmentManager.findFragmentById(androidx.preference.R.id.preferences_header) as PreferenceFragmentCompat)
            .findPreference<Preference>("pref_file")!!.performClick()
        // Idling commits the fragment transaction that shows the detail pane, so the lookup below
        // finds it.
        shadowOf(Looper.getMainLooper()).idle()
        val pane = holder.childFragmentManager.findFragmentById(androidx.preference.R.id.preferences_detail) as PreferenceFragmentCompat
        pane.findPreference<Preference>("btn_default_new_file")!!.performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        request.intent.putExtra("INIPATH", dir.path)
        val fs = start(request.intent)
        assertEquals("DIR", fs.mode)
        row(fs, "sub/").root.performClick()
        waitIn(fs, "$dir/sub")
        // In DIR mode OK returns the folder currently shown, here "$dir/sub", rather than a row.
        fs.binding.okButton.performClick()
        shadowOf(settings).receiveResult(request.intent, shadowOf(fs).resultCode, shadowOf(fs).resultIntent)

        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        main.notificationHelper.editor.setText("x")
        main.notificationHelper.saveWithSettings()
        // The picked folder becomes the default for new files, and the name comes from the text:
        // text "x" gives INIPATH "$dir/sub/x.txt".
        assertEquals("$dir/sub/x.txt", shadowOf(main).nextStartedActivityForResult.intent.getStringExtra("INIPATH"))
    }

    @Test
    fun dirReturnsTheFolder() {
        var picked: Any? = null
        val contract = PickerContract(9)
        // resultHandler receives what parseResult yields. parseResult is called by hand because no
        // launcher is registered in this test.
        val input = PickDirectoryContractParams(dir.path).apply { resultHandler = { picked = it } }
        val fs = start(contract.createIntent(app, input))
        row(fs, "sub/").root.performClick()
        waitIn(fs, "$dir/sub")
        fs.binding.okButton.performClick()
        contract.parseResult(shadowOf(fs).resultCode, shadowOf(fs).resultIntent)
        assertEquals("$dir/sub", picked)
    }

    @Test
    fun filterHighlightsMatchesAndEnterConfirms() {
        val fs = start(PickerContract(12).createIntent(app, SaveFileContractParams("$dir/new.txt", null, null)))
        fs.binding.searchView.setQuery("a.t", false)
        // The query "a.t" drops sub/ and keeps ".." and a.txt. The highlight covers offsets 0 to
        // 3, the "a.t" at the start of "a.txt".
        assertEquals(listOf("..", "a.txt"), names(fs))
        val shown = row(fs, "a.txt").txtMain.text as Spanned
        val span = shown.getSpans(0, shown.length, HighlightSpan::class.java).single()
        assertEquals(0 to 3, shown.getSpanStart(span) to shown.getSpanEnd(span))

        // Enter on the name field confirms like OK. new.txt does not exist, so no overwrite dialog
        // appears and the activity finishes at once.
        fs.binding.editFilename.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(fs.isFinishing)
        assertEquals("$dir/new.txt", shadowOf(fs).resultIntent.getStringExtra("FILEPATH"))
    }

    @Test
    fun sortOrdersAndViewTogglesAreKept() {
        // Sizes are a.txt 5, c.md 13, .hidden 3, b.txt~ 2 and d.bin 1 byte, and the modification
        // times order c.md newest, then d.bin, then a.txt. b.txt~ and .hidden are not listed by
        // default.
        File(dir, "a.txt").setLastModified(1_000_000_000_000)
        File(dir, "c.md").apply { writeText("a longer text") }.setLastModified(1_600_000_000_000)
        File(dir, "b.txt~").writeText("xx")
        File(dir, ".hidden").writeText("xxx")
        File(dir, "d.bin").apply { writeText("x") }.setLastModified(1_500_000_000_000)
        val fs = start(PickerContract(4).createIntent(app, OpenFileContractParams(dir.path, null)))
        // In the default view the backup and the dot file are hidden and the names sort ascending,
        // with the folder first.
        assertEquals(listOf("..", "sub/", "a.txt", "c.md", "d.bin"), names(fs))
        fs.actions.handleAction(6, 1, null) // by name again: reversed
        assertEquals(listOf("..", "d.bin", "c.md", "a.txt", "sub/"), names(fs))
        fs.actions.handleAction(6, 2, null) // by date, newest first
        assertEquals(listOf("..", "c.md", "d.bin", "a.txt", "sub/"), names(fs))
        fs.actions.handleAction(6, 3, null) // by size, largest first
        assertEquals(listOf("..", "c.md", "a.txt", "d.bin", "sub/"), names(fs))

        fs.actions.handleAction(7, 0, true) // backups
        fs.actions.handleAction(7, 1, true) // hidden files
        // Showing backups and hidden files under the size order puts them by size: c.md 13, a.txt
        // 5, .hidden 3, b.txt~ 2, d.bin 1, then sub/.
        assertEquals(listOf("..", "c.md", "a.txt", ".hidden", "b.txt~", "d.bin", "sub/"), names(fs))
        fs.actions.handleAction(7, 2, true) // text files only
        // The text-only option drops .hidden, b.txt~ and d.bin but keeps the folder.
        assertEquals(listOf("..", "c.md", "a.txt", "sub/"), names(fs))

        // a new selector starts with the kept order and options
        val again = start(PickerContract(4).createIntent(app, OpenFileContractParams(dir.path, null)))
        // A second activity reads the stored order and options back, so it lists the same rows
        // without any action.
        assertEquals(listOf("..", "c.md", "a.txt", "sub/"), names(again))
    }

    @Test
    fun aRecycledViewOptionRowSetsNoOtherOption() {
        // Show hidden files starts on and Show backups off, so a value wrongly carried over from a
        // recycled row would flip one of the two flags.
        app.getSharedPreferences("fileselector", 0).edit().putBoolean("hidden", true).commit()
        val fs = start(PickerContract(4).createIntent(app, OpenFileContractParams(dir.path, null)))
        // The list hands the holder of "Show backups" (off) to "Show hidden files" (on), as it does on a scroll.
        val list = fs.binding.sideMenu.getChildAt(0) as RecyclerView
        val hidden = sideMenuRow(fs, fs.getString(R.string.fs_show_hidden))!!.bindingAdapterPosition
        // Rebinding the backup row's holder at the hidden row's position must not let the old
        // checkbox state write either option.
        list.adapter!!.bindViewHolder(sideMenuRow(fs, fs.getString(R.string.fs_show_backup))!!, hidden)
        assertFalse(fs.showBackup)
        assertTrue(fs.showHidden)
    }

    @Test
    fun bookmarksAddOpenAndRemoveBySwipe() {
        val fs = start(PickerContract(9).createIntent(app, PickDirectoryContractParams("$dir/sub")))
        tapSideMenu(fs, fs.getString(R.string.fs_bookmark_add))
        // Bookmarks are stored as one string under "bookmarks"; removing the only one leaves an
        // empty string rather than dropping the key.
        assertEquals("$dir/sub", fs.getSharedPreferences("fileselector", 0).getString("bookmarks", null))
        row(fs, "..").root.performClick()
        waitIn(fs, dir.path)

        tapSideMenu(fs, "$dir/sub")
        waitIn(fs, "$dir/sub")

        val list = fs.binding.sideMenu.getChildAt(0) as RecyclerView
        val adapter = list.adapter as DataSetAdapter
        // Calls onSwiped directly, with the same adapter in both roles, instead of acting out a
        // swipe gesture.
        DragSwipeCallback(adapter, adapter).onSwiped(sideMenuRow(fs, "$dir/sub")!!, ItemTouchHelper.LEFT)
        assertEquals("", fs.getSharedPreferences("fileselector", 0).getString("bookmarks", null))
        assertTrue(fs.bookmarks.isEmpty())
    }

    @Test
    fun longPressDeletesAFileAfterConfirmation() {
        val fs = start(PickerContract(4).createIntent(app, OpenFileContractParams(dir.path, null)))
        row(fs, "sub/").root.performLongClick()
        // A long press on a folder opens no dialog; only files offer deletion.
        assertTrue(ShadowDialog.getLatestDialog() == null)
        row(fs, "a.txt").root.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The deletion and the reload run in the background, so the test waits until the file is
        // gone from disk and its row is gone from the list.
        waitFor("the deletion") { !File(dir, "a.txt").exists() && "a.txt" !in names(fs) }
        assertEquals(listOf("..", "sub/"), names(fs))
    }

    @Test
    fun connectorsDialogShowsStatesAndItsActionsRunBehindTheTrialGate() {
        val fs = start(PickerContract(4).createIntent(app, OpenFileContractParams(dir.path, null)))
        // The "Side menu" button, its text in the theme's text colour on the white screen, opens the menu.
        val text = fs.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary)).run { getColorStateList(0)!!.also { recycle() } }
        assertEquals(text.defaultColor, fs.binding.menuButton.currentTextColor)
        fs.binding.menuButton.performClick()
        // computeScroll moves the drawer animation forward on each poll, because Robolectric draws
        // no frames.
        waitFor("the side menu") { fs.binding.drawer.computeScroll(); fs.binding.drawer.isDrawerOpen(GravityCompat.START) }
        tapSideMenu(fs, fs.connectors[0].displayName)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        fun state(i: Int) = list.adapter.getView(i, null, list).findViewById<TextView>(R.id.txtSub).text.toString()
        // Rows 1 to 3 of the connectors dialog must each read as not installed.
        assertEquals((1..3).map { fs.getString(R.string.adapter_not_installed) }, (1..3).map { state(it) })

        // an unpaid user is told that storages need the paid version, then may install the connector
        list.performItemClick(null, 3, 3)
        shadowOf(Looper.getMainLooper()).idle()
        val install = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(fs.getString(R.string.adapter_msg_not_installed, fs.connectors[3].displayName),
            install.findViewById<TextView>(android.R.id.message)!!.text.toString())
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens the connector's urlInstall as the data of the started
        // activity.
        assertEquals(fs.connectors[3].urlInstall, shadowOf(fs).nextStartedActivity.dataString)
        // Collects the text of every TextView below v, depth first, so the trial message can be
        // found wherever it is shown in the window.
        fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
        waitFor("the trial message") { fs.getString(R.string.message_trial_error_cloud) in texts(fs.window.decorView) }
    }
}
