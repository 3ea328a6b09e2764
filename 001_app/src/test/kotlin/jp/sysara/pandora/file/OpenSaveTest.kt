/*
 * Drives Main and its EditorFragment through opening, saving, reloading and history under
 * Robolectric. Each test starts Main with optional default preferences and acts through the
 * fragment. It then waits with waitFor, which idles the main looper until a condition holds,
 * because loads and saves finish on other threads and post back to that looper. Saves are repeated
 * through saveUntilDone or autoSaveUntilDone until the editor reports no change. Dialog steps take
 * the latest AlertDialog, click a button and idle the looper so the dialog's handlers run before
 * anything is asserted.
 */
package jp.sysara.pandora.file

import jp.sysara.pandora.jotaplus.installLocalFileService
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.EditorFragment
import app.editor.TextRowAdapter
import app.editor.UrlItem
import java.io.File
import java.time.Duration
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OpenSaveTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests' files live under cacheDir/docs, which is created once when the test instance is
     * built.
     */
    private val dir = File(app.cacheDir, "docs").apply { mkdirs() }
    private lateinit var controller: ActivityController<Main>
    private val main get() = controller.get()
    /**
     * This is read through the controller each time, so it always belongs to the activity that
     * start built last.
     */
    private val ef: EditorFragment get() = main.notificationHelper

    @Before
    fun registerLocalService() {
        installLocalFileService()
    }

    private fun file(name: String, bytes: ByteArray) = File(dir, name).apply { writeBytes(bytes) }.absolutePath

    /**
     * The prefs are committed before the activity is built, so Main reads them during setup. A
     * Boolean is stored as a boolean and every other value as its string, so a number is written
     * as text.
     */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN), prefs: Map<String, Any> = emptyMap()): Main {
        PreferenceManager.getDefaultSharedPreferences(app).edit().apply {
            prefs.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v.toString()) }
        }.commit()
        controller = Robolectric.buildActivity(Main::class.java, intent).setup()
        return main
    }

    /**
     * Commits 1 under "p". The intent and history tests call this before their OPEN, OPEN_FILE and
     * history steps.
     */
    private fun paid() = JotaTextEditor.sPrefObufuscator!!.run { putLong("p", 1L); commitEdits() }

    /** Runs the main looper until [done] holds (the file service answers on IO threads). */
    private fun waitFor(ms: Long = 15000, done: () -> Boolean) {
        // With the default 15000 ms, the loop idles the looper about every 10 ms and fails with
        // "timed out" once the time has passed without done holding.
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle runs whatever the completing work posted alongside the state that done
        // saw.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(path: String, line: Int = -1, charset: String = "") {
        ef.openFile(line, path, charset)
        waitFor { ef.editor.filename == path }
    }

    /** Saves until the write lands: TextSaver's tamper check fails about one save in five here. */
    private fun saveUntilDone(save: () -> Unit) {
        // The failure text is read from resources so that a spoiled save can be told apart from
        // one that is still running.
        val failed = app.getString(R.string.toast_save_failed)
        repeat(6) {
            // The snackbar text is cleared first; otherwise a failure message left by the previous
            // round would end the next wait at once.
            main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text = ""
            save()
            // The wait ends when the editor is unchanged or the save-failed message shows. After
            // six failed rounds the method returns without asserting, and the caller's file checks
            // then report the failure.
            waitFor { !ef.editor.isChanged() || snackbar() == failed }
            if (!ef.editor.isChanged()) return
        }
    }

    private fun snackbar() = main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Depth-first search that returns the first view of the requested type, or null when no view
     * in the tree matches.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The idle lets the button's handler, and anything it posts, run before the test checks the
     * outcome.
     */
    private fun click(button: Int) { latestAlert().getButton(button).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun opensLocalFileIntoTabWithCharsetLineBreakAndLine_andSelectsOpenTab() {
        start()
        // Three CRLF lines, repeated three times and encoded as Shift_JIS, give both charset and
        // line-break detection something to find.
        val sjis = file("sjis.txt", "日本語の一行目です\r\n二行目のテキストです\r\n三行目はここから始まります\r\n".repeat(3).toByteArray(charset("Shift_JIS")))
        val utf = file("utf.txt", "a\rb\r".toByteArray())
        // line = 3 puts the cursor at the start of the third line, the first "三行目".
        open(sjis, line = 3)
        assertEquals("SHIFT_JIS", ef.editor.charset.uppercase())
        // CRLF reads as linebreak 2. The lone-CR file below reads as 0, and a save with 2 writes
        // CRLF.
        assertEquals(2, ef.editor.linebreak)
        assertEquals(ef.editor.text.indexOf("三行目"), ef.editor.selectionStart)
        assertFalse(ef.editor.isChanged())
        open(utf)
        assertEquals(2, ef.tabLayout.tabCount)
        assertEquals(0, ef.editor.linebreak)
        // Lone CRs reach the editor as \n, so "a\rb\r" shows as "a\nb\n".
        assertEquals("a\nb\n", ef.editor.text.toString())
        // Opening a path that is already open returns false and only selects its tab, so the tab
        // count stays at 2.
        assertFalse(ef.openFile(-1, sjis, ""))
        waitFor { ef.tabLayout.selectedTabPosition == 0 }
        assertEquals(2, ef.tabLayout.tabCount)
        assertEquals(sjis, ef.editor.filename)
    }

    @Test
    fun opensFromViewShortcutOpenFileAndSendIntents() {
        val a = file("a.txt", "A".toByteArray())
        val b = file("b.txt", "B".toByteArray())
        val c = file("c.txt", "C".toByteArray())
        // ACTION_VIEW arrives as the launch intent. The later intents reach the running activity
        // through newIntent.
        start(Intent(Intent.ACTION_VIEW, Uri.fromFile(File(a))))
        waitFor { ef.tabLayout.tabCount > 0 && ef.editor.filename == a }
        paid()
        controller.newIntent(Intent("jp.sysara.pandora.jota.OPEN", Uri.fromFile(File(b))))
        waitFor { ef.editor.filename == b }
        controller.newIntent(Intent("jp.sysara.pandora.jota.OPEN_FILE").putExtra("jp.sysara.pandora.jota.EXTRA_FILEPATH", c))
        waitFor { ef.editor.filename == c }
        assertEquals("C", ef.editor.text.toString())
        // Shared text opens a fourth tab with no file name. A single idle is enough here, unlike
        // the file opens, which need waitFor.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, ef.tabLayout.tabCount)
        assertEquals("shared", ef.editor.text.toString())
        assertEquals(null, ef.editor.filename)
    }

    @Test
    fun savesWithChosenCharsetAndLineBreak_marksTabUnchanged_keepsRescueCopy() {
        start()
        val path = file("s.txt", "one\ntwo\n".toByteArray())
        open(path)
        // The insert marks the tab as changed, shown by a leading "*" in its title.
        ef.editor.text.insert(0, "zero\n")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ef.tabLayout.getTabAt(0)!!.text!!.startsWith("*"))
        // Line break 2 with UTF-16LE turns every \n into \r\n.
        saveUntilDone { ef.saveFile(2, "UTF-16LE") }
        // The expected bytes start with the UTF-16LE byte order mark FF FE.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + "zero\r\none\r\ntwo\r\n".toByteArray(Charsets.UTF_16LE), File(path).readBytes())
        assertEquals("s.txt", ef.tabLayout.getTabAt(0)!!.text.toString())
        // A copy is kept under filesDir/filesnapshot, named by the path's hashCode, then "@", then
        // the file name.
        assertTrue(File(app.filesDir, "filesnapshot/${path.hashCode()}@s.txt").exists())
    }

    @Test
    fun savesAsThroughFileSelectorAndSystemPicker() {
        start()
        ef.editor.setText("new text")
        // With no file name, saving starts the file selector for a result, with MODE set to SAVE.
        ef.saveWithSettings()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals("SAVE", request.intent.getStringExtra("MODE"))
        val target = File(dir, "saved.txt").absolutePath
        saveUntilDone {
            // The first round answers the selector with a path, charset and line break. Once the
            // file name is set, a retry saves straight to it.
            if (ef.editor.filename == null) shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("FILEPATH", target).putExtra("CHARSET", "utf-8").putExtra("LINEBREAK", 1))
            else ef.saveWithSettings()
        }
        assertEquals("new text", File(target).readText())
        assertEquals(target, ef.editor.filename)
    }

    @Test
    fun systemPickerSavesToReturnedUriAndOpensWhenUseSafIsSet() {
        // With USE_SAF on, saving starts ACTION_CREATE_DOCUMENT instead of the file selector.
        start(prefs = mapOf("USE_SAF" to true))
        ef.editor.setText("saf text")
        ef.saveWithSettings()
        val create = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        val target = File(dir, "picked.txt").apply { writeText("") }
        // The Uri comes from FileProvider under the app's .fileprovider authority, so the editor
        // writes through a content Uri rather than a path.
        val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", target)
        // A retry saves to the Uri that the first result set.
        saveUntilDone { if (ef.editor.filename == null) shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(uri)) else ef.saveWithSettings() }
        assertEquals("saf text", target.readText())
        // With USE_SAF still on, opening starts ACTION_OPEN_DOCUMENT.
        ef.startFileSelectorForOpen()
        val openDoc = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, openDoc.intent.action)
    }

    /** Runs [tick] (one of the app's own auto-save triggers) until the edit is written: a save that the tamper check spoils is retried by the next tick, as in the app. */
    private fun autoSaveUntilDone(tick: () -> Unit) {
        // Runs up to eight ticks, each followed by at most 3000 ms of idling until the editor is
        // unchanged. Unlike saveUntilDone, it does not watch the snackbar.
        repeat(8) {
            tick()
            val end = System.currentTimeMillis() + 3000
            while (ef.editor.isChanged() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            if (!ef.editor.isChanged()) return
        }
    }

    @Test
    fun autoSavesEachMinuteAndWhenLeaving() {
        // Both switches are on. The test then shows one save after a minute of looper time and
        // another on pause.
        start(prefs = mapOf("AUTO_SAVE" to true, "PERIODIC_SAVE" to true))
        val path = file("auto.txt", "a".toByteArray())
        open(path)
        ef.editor.text.append("b")
        // After 59 seconds nothing has been written yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals("a", File(path).readText())
        // Each tick advances the looper a further 60 seconds.
        autoSaveUntilDone { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)) }
        assertEquals("ab", File(path).readText())
        assertFalse(ef.tabLayout.getTabAt(0)!!.text!!.startsWith("*"))

        ef.editor.text.append("c")
        // A pause followed by a resume triggers the second save.
        autoSaveUntilDone { controller.pause().resume() }
        assertEquals("abc", File(path).readText())
    }

    @Test
    fun confirmUnsavedAsksToSaveDiscardOrCancel() {
        start()
        val path = file("u.txt", "u".toByteArray())
        open(path)
        ef.editor.text.append("!")
        var ran = 0
        // With unsaved changes the call returns true and shows a dialog. Negative cancels without
        // running the action.
        assertTrue(ef.confirmUnsaved { ran++ })
        click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, ran)
        ef.confirmUnsaved { ran++ }
        // Neutral runs the action without saving, so the file still reads "u".
        click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(1, ran)
        assertEquals("u", File(path).readText())
        saveUntilDone {
            ef.confirmUnsaved { ran++ }
            // The count ends at exactly 2 however many rounds this takes, so the action runs only
            // once the save has landed.
            click(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals("u!", File(path).readText())
        assertEquals(2, ran)
    }

    /** A tap on the item of Main's options menu titled [title]. */
    private fun menu(title: Int) {
        val menu = shadowOf(main).optionsMenu
        // single fails the test unless exactly one menu item carries the title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == app.getString(title) }
        assertTrue(shadowOf(main).clickMenuItem(item.itemId))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun menuReloadsWithAnotherCharsetAndChangesTheLineBreakThatTheNextSaveWrites() {
        start()
        val text = "日本語の一行目\n二行目\n"
        val path = file("r.txt", text.toByteArray(charset("Shift_JIS")))
        // Shift_JIS bytes opened as UTF-8 give different text, which the next assertion confirms.
        open(path, charset = "UTF-8")
        assertFalse(ef.editor.text.toString() == text)
        menu(R.string.menu_file_charset)
        val list = latestAlert().listView
        // The charset list checks the current charset, shown with a trailing "*".
        assertEquals("UTF-8*", list.adapter.getItem(list.checkedItemPosition))
        shadowOf(list).performItemClick((0 until list.count).single { list.adapter.getItem(it) == "Shift_JIS" })
        // Confirming reloads the file as Shift_JIS, and the wait ends once the text matches the
        // original.
        click(DialogInterface.BUTTON_POSITIVE)
        waitFor { ef.editor.text.toString() == text }
        assertEquals("SHIFT_JIS", ef.editor.charset.uppercase())

        menu(R.string.menu_file_linebreak)
        // Item 2 of the line-break list is picked, and the bytes checked after the save carry
        // CRLF.
        shadowOf(latestAlert().listView).performItemClick(2)
        click(DialogInterface.BUTTON_POSITIVE)
        ef.editor.text.append("三\n")
        saveUntilDone { menu(R.string.menu_file_save) }
        assertArrayEquals((text + "三\n").replace("\n", "\r\n").toByteArray(charset("Shift_JIS")), File(path).readBytes())
    }

    @Test
    fun showsFileProperties() {
        start()
        val path = file("p.txt", "hello world\n".toByteArray())
        open(path)
        ef.showFileProperties()
        val message = latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains(path) && message.contains("/"))
    }

    @Test
    fun historyListsOpensRemovesAndRestoresCursor() {
        start()
        paid()
        val h1 = file("h1.txt", "first file\n".toByteArray())
        val h2 = file("h2.txt", "second\n".toByteArray())
        open(h1)
        // The cursor is set to 6 before the pause and resume, and reopening h1 from history puts
        // it back there.
        ef.editor.setSelection(6)
        controller.pause().resume()
        open(h2)
        // Closing h1's tab leaves only h2 open before the history is shown.
        ef.closeTab(0)
        waitFor { ef.tabLayout.tabCount == 1 }
        ef.showHistory()
        val adapter = find(latestAlert().window!!.decorView, RecyclerView::class.java)!!.adapter as TextRowAdapter
        val items = adapter.dataSet.map { it as UrlItem }
        assertTrue(items.any { it.url == h1 } && items.any { it.url == h2 })
        adapter.onItemClick(items.first { it.url == h1 }, 0)
        waitFor { ef.editor.filename == h1 }
        assertEquals(6, ef.editor.selectionStart)
        ef.showHistory()
        val again = find(latestAlert().window!!.decorView, RecyclerView::class.java)!!.adapter as TextRowAdapter
        // Swiping h2's row drops it from the recent files.
        again.swipeCallback(again.dataSet.first { (it as UrlItem).url == h2 }!!, 1)
        assertFalse(ef.recentFiles.getRecentFiles().contains(h2))
    }

    @Test
    fun offersReloadWhenFileChangedWhileAway() {
        start()
        val path = file("w.txt", "old".toByteArray())
        open(path)
        controller.pause()
        // While the activity is paused, the content changes and the modification time moves 120000
        // ms ahead. On resume a dialog offers a reload, and positive loads "new".
        File(path).apply { writeText("new"); setLastModified(lastModified() + 120000) }
        controller.resume()
        // The check gets up to 30000 ms to show its dialog.
        waitFor(30000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(DialogInterface.BUTTON_POSITIVE)
        waitFor { ef.editor.text.toString() == "new" }
    }
}
