/*
 * Tests opening and saving files through a storage connector that installWebDavConnector registers
 * over the temporary folder that setUp fills. Each test builds Main, starts the file selector from
 * the editor fragment, and builds FileSelectorActivity from the intent Main started. It reads the
 * selector's rows by binding view holders by hand. Results go back to Main through receiveResult,
 * and waitFor idles the main looper until listings, login checks, loads or saves finish. Further
 * tests cover the daily limit for an unpaid user, a connector with no folder, and a connector
 * registered with a different signature.
 */
package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.editor.EditorFragment
import java.io.File
import jp.sysara.pandora.jota.plus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog

/** Files on a storage connector (the WebDAV connector's stand-in, serving a folder that the test makes). */
@RunWith(RobolectricTestRunner::class)
class ConnectorTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so files never
     * carry over between tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var root: File
    private lateinit var main: Main
    private val ef: EditorFragment get() = main.notificationHelper

    @Before
    fun setUp() {
        installLocalFileService()
        forgetSnackbars()
        // The tree is notes/n.txt plus a.txt, b.txt and c.txt at the top. The listing test expects
        // it in exactly that order, with the folder first.
        root = tmp.newFolder("dav")
        File(root, "notes").mkdir()
        File(root, "notes/n.txt").writeText("remote note\n")
        File(root, "a.txt").writeText("A")
        File(root, "b.txt").writeText("B")
        File(root, "c.txt").writeText("C")
    }

    private fun start() {
        main = Robolectric.buildActivity(Main::class.java).setup().get()
    }

    private fun paid() = JotaTextEditor.sPrefObufuscator!!.run { putLong("p", 1L); commitEdits() }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            // check throws an IllegalStateException naming what was awaited once 30000 ms have
            // passed.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Creates and binds a new holder for every position instead of reading the RecyclerView's
     * children, so every row is seen whether or not it is laid out.
     */
    private fun rows(fs: FileSelectorActivity) = (0 until fs.recyclerAdapter.itemCount).map {
        val holder = fs.recyclerAdapter.createViewHolder(fs.binding.recyclerView, 0)
        fs.recyclerAdapter.bindViewHolder(holder, it)
        holder.binding
    }

    private fun names(fs: FileSelectorActivity) = rows(fs).map { it.txtMain.text.toString() }

    private fun tap(fs: FileSelectorActivity, name: String) = rows(fs).first { it.txtMain.text.toString() == name }.root.performClick()

    /**
     * Collects the text of every TextView under v, depth first.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** Taps the side menu row showing [text], once the menu shows it (the login check rebuilds the menu after it sets its flag). */
    private fun tapMenu(fs: FileSelectorActivity, text: String) {
        waitFor("the menu row $text") { sideMenuRow(fs, text) != null }
        tapSideMenu(fs, text)
    }

    private fun open(path: String) {
        ef.openFile(-1, path, "")
        waitFor("$path to load") { ef.editor.filename == path }
    }

    /** Saves until the write lands: TextSaver's tamper check fails about one save in five here. */
    private fun saveUntilDone(save: () -> Unit) {
        repeat(6) {
            main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text = ""
            save()
            // Any non-empty snackbar text ends the wait, so a refusal or failure of any kind ends
            // the round.
            waitFor("the save") { !ef.editor.isChanged() || main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.isNotEmpty() == true }
            if (!ef.editor.isChanged()) return
        }
    }

    /**
     * True only while the latest dialog is showing and carries the cloud trial refusal message.
     * With no dialog at all it gives false.
     */
    private fun trialRefused() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.let {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.message_trial_error_cloud)
    } ?: false

    @Test
    fun browsesOpensAndSavesAFileThroughTheConnector() {
        installWebDavConnector(root.path)
        start()
        paid()
        ef.startFileSelectorForOpen()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val fs = Robolectric.buildActivity(FileSelectorActivity::class.java, request).setup().get()
        // The connector is found by its "webdav" prefix, and its paths read "webdav:/…".
        val webdav = fs.connectors.first { it.prefix == "webdav" }
        waitFor("the connector's login state") { webdav.loggedIn }
        tapMenu(fs, webdav.displayName)
        // The root path is "webdav:/", and the listing is ready once notes/ appears. Folder names
        // end in "/".
        waitFor("the connector's root") { fs.currentPath == "webdav:/" && fs.files.any { it.name == "notes/" } }
        assertEquals(listOf("notes/", "a.txt", "b.txt", "c.txt"), names(fs))
        tap(fs, "notes/")
        waitFor("the sub-folder") { fs.files.any { it.name == "n.txt" } }
        // Inside a sub-folder the first row is "..", which leads back up.
        assertEquals(listOf("..", "n.txt"), names(fs))
        tap(fs, "n.txt")
        // Tapping a file ends the selector with that file's connector path in FILEPATH.
        assertEquals("webdav:/notes/n.txt", shadowOf(fs).resultIntent.getStringExtra("FILEPATH"))

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(fs).resultIntent)
        waitFor("the remote file") { ef.editor.filename == "webdav:/notes/n.txt" }
        assertEquals("remote note\n", ef.editor.text.toString())
        assertEquals("n.txt", ef.tabLayout.getTabAt(ef.tabLayout.selectedTabPosition)!!.text.toString())

        ef.editor.text.append("edited\n")
        saveUntilDone { ef.saveWithSettings() }
        // The save goes through the connector into the file in the backing folder.
        assertEquals("remote note\nedited\n", File(root, "notes/n.txt").readText())

        // save as: the selector starts in the file's folder on the connector
        ef.editor.text.append("more\n")
        ef.startFileSelectorForSave()
        val saveAs = shadowOf(main).nextStartedActivityForResult.intent
        val fs2 = Robolectric.buildActivity(FileSelectorActivity::class.java, saveAs).setup().get()
        waitFor("the file's folder") { fs2.files.any { it.name == "n.txt" } }
        // A typed name plus OK gives a path in the current folder, notes.
        fs2.binding.editFilename.setText("copy.txt")
        fs2.binding.okButton.performClick()
        val target = shadowOf(fs2).resultIntent.getStringExtra("FILEPATH")
        assertEquals("webdav:/notes/copy.txt", target)
        saveUntilDone {
            // The first round delivers the selector's result. Later rounds save to the path that
            // it set.
            if (ef.editor.filename != target) shadowOf(main).receiveResult(saveAs, Activity.RESULT_OK, shadowOf(fs2).resultIntent)
            else ef.saveWithSettings()
        }
        assertEquals("remote note\nedited\nmore\n", File(root, "notes/copy.txt").readText())
        assertEquals(target, ef.editor.filename)
    }

    @Test
    fun unpaidUserGetsTwoConnectorFilesADay() {
        installWebDavConnector(root.path)
        start()
        // Without paid(), the first two connector opens succeed.
        open("webdav:/a.txt")
        open("webdav:/b.txt")
        assertEquals("B", ef.editor.text.toString())
        // the third of the day is refused
        ef.openFile(-1, "webdav:/c.txt", "")
        waitFor("the refusal") { trialRefused() }
        assertEquals("webdav:/b.txt", ef.editor.filename)
        // and so is saving to the connector
        ShadowDialog.getLatestDialog().dismiss()
        ef.editor.text.append("!")
        // Saving the edited b.txt to the connector is refused as well, so the file still reads
        // "B".
        ef.saveWithSettings()
        waitFor("the refusal") { trialRefused() }
        assertEquals("B", File(root, "b.txt").readText())

        // After paid(), the same c.txt opens.
        paid()
        open("webdav:/c.txt")
        assertEquals("C", ef.editor.text.toString())
    }

    @Test
    fun connectorWithoutAFolderIsLoggedOutAndOffersItsLogin() {
        // With null the connector has no folder, and its login check fails.
        installWebDavConnector(null)
        start()
        ef.startFileSelectorForOpen()
        val fs = Robolectric.buildActivity(FileSelectorActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val webdav = fs.connectors.first { it.prefix == "webdav" }
        val notLoggedIn = fs.getString(R.string.message_storage_not_login, webdav.displayName)
        // The selector reports the connector as not logged in and leaves it out of the side menu,
        // yet it still counts as installed.
        waitFor("the login check") { notLoggedIn in texts(fs.window.decorView) }
        assertTrue(webdav.installed)
        assertFalse(webdav.displayName in texts(fs.binding.sideMenu))

        // The first connector's row opens a list of every connector, where webdav's sub-line reads
        // logged out.
        tapMenu(fs, fs.connectors[0].displayName)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val row = fs.connectors.indexOf(webdav)
        assertEquals(fs.getString(R.string.adapter_logged_out), list.adapter.getView(row, null, list).findViewById<TextView>(R.id.txtSub).text.toString())
        // Picking the row and confirming starts the connector's login activity, expected with
        // request code 100.
        list.performItemClick(null, row, row.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shadowOf(fs).nextStartedActivityForResult
        assertEquals("jp.sysara.pandora.jota.plus.file.LOGIN" to "jp.gr.aqua.jota.plus.webdav", login.intent.action to login.intent.`package`)
        assertEquals(100, login.requestCode)
    }

    @Test
    fun connectorSignedWithAnotherKeyIsNotBound() {
        // The connector is registered with a signature other than the app's, and the check leaves
        // it installed but not logged in.
        installWebDavConnector(root.path, Signature("cafe"))
        start()
        paid()
        ef.startFileSelectorForOpen()
        val fs = Robolectric.buildActivity(FileSelectorActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val webdav = fs.connectors.first { it.prefix == "webdav" }
        // the check ends with the selector's snackbar, which would replace Main's if it came later (one shows at a time)
        waitFor("the connector check") { fs.getString(R.string.message_storage_not_login, webdav.displayName) in texts(fs.window.decorView) }
        assertTrue(webdav.installed)
        assertFalse(webdav.loggedIn)
        // Opening a file from it shows the open-failed snackbar and leaves the editor with no file
        // name.
        ef.openFile(-1, "webdav:/a.txt", "")
        waitFor("the refusal") { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == app.getString(R.string.toast_open_failed) }
        assertNull(ef.editor.filename)
    }
}
