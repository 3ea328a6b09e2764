/*
 * Covers the rescue features end to end: editor snapshots, the notification for a failed save, the
 * settings pane, and the saved-file and editing-text lists of RescueCenterActivity, followed by
 * the backup list, the dispose screen and the snapshot list. Each test first seeds files under the
 * app's filesDir in the layouts those screens read, then starts the activity, acts through clicks
 * and dialogs, and checks both the files and the rows. Reads, writes and deletes finish on other
 * threads, so every check that follows them polls through waitFor, which keeps running the main
 * looper until the condition holds or 15 s pass.
 */
package jp.sysara.pandora.rescuecenter

import jp.sysara.pandora.jotaplus.installLocalFileService
import android.app.Activity
import android.app.AlertDialog as PlatformDialog
import android.app.Application
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceHeaderFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.rescue.SparseCache
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import jp.sysara.pandora.backup.BackupDisposeActivity
import jp.sysara.pandora.backup.BackupFileListActivity
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.settings.SettingsActivity
import jp.sysara.pandora.snapshot.SnapshotListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RescueCenterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the main looper's shadow again.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Runs the main looper until [done] holds (background reads and writes finish on their own threads). */
    private fun waitFor(what: String, done: () -> Boolean) {
        // A real-time deadline of 15 s; when it passes, the assertion fails with [what] in its
        // message.
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            // Runs callbacks that background threads have posted to the main thread, then sleeps
            // 20 ms so those threads can make progress.
            looper.idle()
            Thread.sleep(20)
        }
        // One more idle after the condition holds, so that anything posted on the same step runs
        // before the caller goes on.
        looper.idle()
    }

    /** Registers the app's own local-file service, as bindService would find it on a device. */
    private fun bindLocalFiles() {
        installLocalFileService()
    }

    /**
     * Writes [text] to filesDir/[dir]/[name], creating the folder, and sets its modification time
     * back [daysOld] days, at 86,400,000 ms a day; for example, 40 days is 3,456,000,000 ms.
     */
    private fun copy(dir: String, name: String, text: String, daysOld: Long = 0): File =
        File(app.filesDir, dir).apply { mkdirs() }.resolve(name).apply {
            writeText(text)
            setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L)
        }

    private fun rows(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView).apply {
        // measure(0, 0) passes UNSPECIFIED specs. The fixed 1000×2000 layout then creates the
        // rows, so that holder lookups find them.
        measure(0, 0); layout(0, 0, 1000, 2000)
    }

    /**
     * The "mode" extra decides which list the activity shows and which title it takes.
     */
    private fun rescueCenter(mode: String) =
        Robolectric.buildActivity(RescueCenterActivity::class.java, Intent(app, RescueCenterActivity::class.java).putExtra("mode", mode)).setup().get()

    private fun latestAppCompatDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun editingWritesSnapshotsThatTheEditingTextModeLists() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // The editor that the snapshot file name below is derived from.
        val editor = main.notificationHelper.editor
        // A snapshot is due 5 s after each change; the third and later ones are written.
        for (text in listOf("a", "ab", "abc")) {
            editor.setText(text)
            // Advances 5.1 s of looper time, just past the 5 s delay, so that each change's
            // snapshot falls due before the next change.
            looper.idleFor(Duration.ofMillis(5100))
        }
        // The snapshot's name is the editor's hashCode followed by '@'.
        val snapshot = File(app.filesDir, "snapshot/${editor.hashCode()}@")
        waitFor("snapshot") { snapshot.isFile && snapshot.readText() == "abc" }

        val rescue = rescueCenter("PARAM_EDITING_TEXT")
        // Exactly one row: the snapshot written above.
        waitFor("list") { rows(rescue).adapter!!.itemCount == 1 }
        assertEquals(app.getString(R.string.label_restore_editing_text), rescue.title)
    }

    @Test
    fun failedSaveNotifiesAndTheNotificationOpensTheSavedFileMode() {
        // Registers the local file service before Main is built, so that Main's bind to it is
        // answered.
        bindLocalFiles()
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        val ef = main.notificationHelper
        ef.editor.setText("unsaved")
        // The text has no file yet, so saving starts a picker for a result; the next lines answer
        // that request.
        ef.saveWithSettings()
        // Save as under a plain file: no folder can hold the target, so every try fails.
        val blocker = File(app.cacheDir, "blocker").apply { writeText("") }
        val request = shadowOf(main).nextStartedActivityForResult
        // The picker's answer: a path whose parent is a plain file, plus a charset and a
        // line-break code.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("FILEPATH", "$blocker/x.txt").putExtra("CHARSET", "utf-8").putExtra("LINEBREAK", 1))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is posted from the failed background save, so the test polls until it
        // appears.
        waitFor("notification") { manager.size() == 1 }
        val notification = manager.allNotifications.single()
        assertEquals("save-fail-channel", notification.channelId)
        // The editor stays marked as changed, because nothing was saved.
        assertTrue(ef.editor.isChanged())

        // The Intent wrapped by the notification's PendingIntent, replayed directly to build the
        // activity it would start.
        val opened = shadowOf(notification.contentIntent).savedIntent
        val rescue = Robolectric.buildActivity(RescueCenterActivity::class.java, opened).setup().get()
        assertEquals("PARAM_SAVED_FILE", opened.getStringExtra("mode"))
        assertEquals(app.getString(R.string.label_restore_saved_file), rescue.title)
    }

    @Test
    fun rescueCenterPaneSwitchesSnapshotsOffAndOpensBothModes() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The settings screen is a header/detail pair; clicking the rescue header fills the detail
        // pane.
        val holder = settings.supportFragmentManager.findFragmentById(R.id.preference_holder) as PreferenceHeaderFragmentCompat
        val headers = holder.childFragmentManager.findFragmentById(androidx.preference.R.id.preferences_header) as PreferenceFragmentCompat
        headers.findPreference<Preference>("pref_rescuecenter")!!.performClick()
        looper.idle()
        val pane = holder.childFragmentManager.findFragmentById(androidx.preference.R.id.preferences_detail) as PreferenceFragmentCompat

        // SparseCache.enabled is static and shared by every test in the process. It is set on here
        // so that the switch's click visibly turns it off.
        SparseCache.enabled = true
        pane.findPreference<SwitchPreferenceCompat>("ENABLE_RESCUE_CENTER")!!.performClick()
        assertFalse(SparseCache.enabled)

        // Each button starts RescueCenterActivity with its own mode.
        for ((key, mode) in listOf("btn_restore_saved_file" to "PARAM_SAVED_FILE", "btn_restore_editing_text" to "PARAM_EDITING_TEXT")) {
            pane.findPreference<Preference>(key)!!.performClick()
            val started = shadowOf(settings).nextStartedActivity
            assertEquals(RescueCenterActivity::class.java.name, started.component!!.className)
            assertEquals(mode, started.getStringExtra("mode"))
        }
        // Turned back on so that later tests in the same process start with snapshots enabled.
        SparseCache.enabled = true
    }

    @Test
    fun savedFileModeShowsRestoresAndDeletesCopies() {
        bindLocalFiles()
        val recent = copy("filesnapshot", "1@memo.txt", "kept text")
        // Forty days old: older than the 30-day cutoff that the month deletion below uses.
        val old = copy("filesnapshot", "2@old.txt", "old text", daysOld = 40)
        // Main stays a controller, so the restore intent can be delivered to it later with
        // newIntent.
        val main = Robolectric.buildActivity(Main::class.java).setup()
        val rescue = rescueCenter("PARAM_SAVED_FILE")
        assertEquals(app.getString(R.string.label_restore_saved_file), rescue.title)
        waitFor("list") { rows(rescue).adapter!!.itemCount == 2 }
        // Newest first; the row shows the name after '@'.
        val first = rows(rescue).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("memo.txt", first.findViewById<TextView>(R.id.filename).text.toString())

        // A row click opens a detail dialog showing the copy's text; OK starts an OPEN_FILE
        // intent.
        first.performClick()
        waitFor("detail") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("kept text", latestAppCompatDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestAppCompatDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        val open = shadowOf(rescue).nextStartedActivity
        assertEquals("jp.sysara.pandora.jota.OPEN_FILE", open.action)
        // Main, open below, gets the intent and loads the copy into the editor.
        main.newIntent(open)
        waitFor("restore") { main.get().notificationHelper.editor.text.toString() == "kept text" }

        // Menu: older than 30 days, after confirmation.
        shadowOf(rescue).clickMenuItem(R.id.backup_delete_month)
        latestAppCompatDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        // Only the 40-day-old copy goes; the recent one and its row remain.
        waitFor("month") { !old.exists() && rows(rescue).adapter!!.itemCount == 1 }
        assertTrue(recent.exists())

        // Row -> Delete -> confirmation -> gone.
        rows(rescue).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("detail") { latestAppCompatDialog().isShowing }
        // In the detail dialog the neutral button is Delete, and it asks for confirmation first.
        latestAppCompatDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        looper.idle()
        latestAppCompatDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        waitFor("delete") { !recent.exists() && rows(rescue).adapter!!.itemCount == 0 }
    }

    @Test
    fun deleteAllEmptiesTheListAndStartTrimsTheCacheToHalfAGigabyte() {
        copy("snapshot", "1@a.txt", "a")
        copy("snapshot", "2@b.txt", "b")
        val rescue = rescueCenter("PARAM_EDITING_TEXT")
        waitFor("list") { rows(rescue).adapter!!.itemCount == 2 }
        // Delete All asks for confirmation before the folder is emptied.
        shadowOf(rescue).clickMenuItem(R.id.backup_delete_all)
        latestAppCompatDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        waitFor("all") { File(app.filesDir, "snapshot").list()!!.isEmpty() && rows(rescue).adapter!!.itemCount == 0 }

        // Sparse files: the newest 512 MiB stay, older copies go when Main starts.
        fun big(name: String, daysOld: Long) = copy("filesnapshot", name, "").apply {
            // setLength extends each copy to 600 MiB (629,145,600 bytes) without writing data. Two
            // copies total 1200 MiB, above the 512 MiB limit, so trimming removes the older one.
            RandomAccessFile(this, "rw").use { it.setLength(600L shl 20) }
            // The age is set again because setLength changes the file and with it the modification
            // time that copy had set.
            setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L)
        }
        val newest = big("1@new.txt", 0)
        val older = big("2@older.txt", 1)
        // Only starting Main triggers the trim, so the test polls for the older copy to disappear.
        Robolectric.buildActivity(Main::class.java).setup()
        waitFor("trim") { !older.exists() }
        assertTrue(newest.exists())
    }

    private fun backup(name: String, vararg copies: Pair<String, String>): File {
        val dir = File(app.filesDir, "backup/$name").apply { mkdirs() }
        File(dir, "path").writeText(File(app.cacheDir, name).path)
        for ((stamp, text) in copies) File(dir, "@$stamp.jbk").writeText(text)
        return dir
    }

    @Test
    fun backupListPreviewsRestoresAndDeletesCopies() {
        val dir = backup("notes.txt", "20240101120000" to "first", "20240202120000" to "second")
        val list = Robolectric.buildActivity(BackupFileListActivity::class.java).setup().get()
        // One row per backed-up file, whatever the number of copies.
        waitFor("list") { rows(list).adapter?.itemCount == 1 }
        rows(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row click starts the detail list for a result; the test builds it from the intent
        // that click started.
        val detailIntent = shadowOf(list).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(BackupFileListActivity::class.java, detailIntent).setup().get()
        // Three rows for the two copies; rows 1 and 2 hold the copies.
        assertEquals(3, rows(detail).adapter!!.itemCount)

        // Row 1 is the newest copy.
        val row = rows(detail).findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<android.view.View>(R.id.backup_preview).performClick()
        waitFor("preview") { (ShadowDialog.getLatestDialog() as? PlatformDialog)?.isShowing == true }
        assertEquals("second", shadowOf(ShadowDialog.getLatestDialog() as PlatformDialog).message.toString())
        // True while any ProgressDialog that has been shown is still showing.
        fun spinner() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }
        assertFalse(spinner())
        // A copy that can't be read says so, and its spinner goes too.
        File(dir, "@20240101120000.jbk").delete()
        rows(detail).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.backup_preview).performClick()
        waitFor("preview error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_open_failed) }
        assertFalse(spinner())

        row.findViewById<android.view.View>(R.id.backup_restore).performClick()
        // The restore dialog's to_original option writes the copy to the path stored in the
        // entry's "path" file.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.to_original).performClick()
        waitFor("restore") { File(app.cacheDir, "notes.txt").let { it.exists() && it.readText() == "second" } }

        row.findViewById<android.view.View>(R.id.backup_delete).performClick()
        (ShadowDialog.getLatestDialog() as PlatformDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        // Deleting runs without polling here: the newest copy's file is gone and its row removed
        // after one idle.
        assertFalse(File(dir, "@20240202120000.jbk").exists())
        assertEquals(2, rows(detail).adapter!!.itemCount)
    }

    @Test
    fun disposeScreenDeletesCopiesOlderThanAMonth() {
        val dir = backup("a.txt", "20240101120000" to "old", "20990101120000" to "new")
        // Only this copy's modification time is set back 40 days; the other keeps the time it was
        // written.
        File(dir, "@20240101120000.jbk").setLastModified(System.currentTimeMillis() - 40 * 86_400_000L)
        // Reached from the backup list's tool button.
        val list = Robolectric.buildActivity(BackupFileListActivity::class.java).setup().get()
        // The list's tool button opens BackupDisposeActivity.
        shadowOf(list).clickMenuItem(R.id.menu_toolbtn)
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(BackupDisposeActivity::class.java.name, intent.component!!.className)
        val dispose = Robolectric.buildActivity(BackupDisposeActivity::class.java, intent).setup().get()
        dispose.findViewById<android.view.View>(R.id.backup_delete_month).performClick()
        (ShadowDialog.getLatestDialog() as PlatformDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        waitFor("dispose") { !File(dir, "@20240101120000.jbk").exists() }
        assertTrue(File(dir, "@20990101120000.jbk").exists())
    }

    @Test
    fun snapshotListRestoresTheChosenText() {
        copy("snapshot", "5@b.txt", "snap text")
        val controller = Robolectric.buildActivity(SnapshotListActivity::class.java).setup()
        waitFor("list") { rows(controller.get()).adapter?.itemCount == 1 }
        rows(controller.get()).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("dialog") { (ShadowDialog.getLatestDialog() as? PlatformDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as PlatformDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        // The chosen snapshot comes back to the caller as the result's "snapshotData" extra, with
        // RESULT_OK.
        assertEquals("snap text", shadowOf(controller.get()).resultIntent.getStringExtra("snapshotData"))
    }
}
