package app.editor

import jp.sysara.pandora.jotaplus.installLocalFileService
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import java.io.File
import kotlin.io.path.createTempDirectory
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.ActivityPicker
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.mushrooms.VoiceInputActivity
import org.junit.Assert.assertEquals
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

/** Function keys that hand the text to other apps, and the voice-input plug-in. */
@RunWith(RobolectricTestRunner::class)
class OtherAppsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<Main>
    private val main get() = controller.get()
    private val ef get() = main.notificationHelper
    private val intercept = "com.adamrocker.android.simeji.ACTION_INTERCEPT"

    @Before
    fun registerLocalService() {
        installLocalFileService()
    }

    private fun start(text: String) {
        controller = Robolectric.buildActivity(Main::class.java).setup()
        idle()
        ef.editor.onCreateInputConnection(EditorInfo())!!.commitText(text, 1)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    private fun key(k: String) {
        ef.editor.insertText(k)
        idle()
    }

    private fun nextForResult() = shadowOf(main).nextStartedActivityForResult.intent

    private fun answer(request: Intent, data: Intent) {
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data)
        idle()
    }

    private fun read(intent: Intent) = app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes().decodeToString() }

    @Test
    fun shareOpenAppAndScriptHandOnTheSelectionTextOrFile() {
        start("hello world")
        ef.editor.setSelection(11, 6)
        key("SHARE:")
        var sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("world", sent.getStringExtra(Intent.EXTRA_TEXT))
        ef.editor.setSelection(3)
        key("SHARE:")
        assertEquals("hello world", shadowOf(main).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        val path = File(app.cacheDir, "page.html").apply { writeText("<p>page</p>") }.absolutePath
        ef.openFile(-1, path, "")
        waitFor { ef.editor.filename == path }
        key("OPENAPP:")
        sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("text/html", sent.type)
        assertEquals("jp.sysara.pandora.jota.plus.fileprovider", sent.data!!.authority)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("<p>page</p>", read(sent))

        key("LAUNCH_BY_SL4A:")
        sent = shadowOf(main).nextStartedActivity
        assertEquals("com.googlecode.android_scripting.action.LAUNCH_FOREGROUND_SCRIPT", sent.action)
        assertEquals("com.googlecode.android_scripting", sent.component!!.packageName)
        assertEquals(path, sent.getStringExtra("com.googlecode.android_scripting.extra.SCRIPT_PATH"))

        // A file outside the app's folders and external storage (on a removable card, say) goes out too.
        val card = File(createTempDirectory("card").toFile(), "note.txt").apply { writeText("on the card") }.absolutePath
        ef.closeTab(1)
        waitFor { ef.tabLayout.tabCount == 1 }
        ef.openFile(-1, card, "")
        waitFor { ef.editor.filename == card }
        key("OPENAPP:")
        assertEquals("on the card", read(shadowOf(main).nextStartedActivity))
    }

    @Test
    fun verticalViewOffersTheViewerThenShowsTheTextAndTakesBackTheCursor() {
        start("first line\nsecond line")
        key("VERTICALVIEW:")
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.message_vtext_install), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=jp.gr.aqua.jota.vtextviewer", shadowOf(main).nextStartedActivity.dataString)
        shadowOf(main).clearNextStartedActivities()

        val viewer = "jp.gr.aqua.jota.vtextviewer"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = viewer
            applicationInfo = ApplicationInfo().apply { packageName = viewer }
        })
        ef.editor.setSelection(2, 5)
        key("VERTICALVIEW:")
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val open = nextForResult()
        assertEquals("$viewer.ACTION_OPEN", open.action)
        assertEquals(viewer, open.`package`)
        assertEquals(2, open.getIntExtra("EXTRA_START", -1))
        assertEquals(5, open.getIntExtra("EXTRA_END", -1))
        assertEquals("first line\nsecond line", read(open))

        // The viewer hands back where the reader was.
        answer(open, Intent().putExtra("EXTRA_START", 14).putExtra("EXTRA_END", 14))
        assertEquals(14, ef.editor.selectionStart)
    }

    @Test
    fun directIntentAndReplacePluginsReplaceTheSelection() {
        start("hello world")
        ef.editor.setSelection(6, 11)
        key("DIRECTINTENT:")
        // No app chosen yet: the app picker lists the replace plug-ins.
        val pick = nextForResult()
        assertEquals(ActivityPicker::class.java.name, pick.component!!.className)
        val target = pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(intercept, target.action)
        answer(pick, Intent(target).setClassName("org.example.mushroom", "org.example.mushroom.Replace"))
        var plugin = nextForResult()
        assertEquals(intercept, plugin.action)
        assertEquals("org.example.mushroom.Replace", plugin.component!!.className)
        assertEquals("world", plugin.getStringExtra("replace_key"))
        answer(plugin, Intent().putExtra("replace_key", "there"))
        assertEquals("hello there", ef.editor.text.toString())

        // The app chosen in the settings is asked at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DIRECT_INTENT_INTENT",
            Intent(intercept).setClassName("org.example.voice", "org.example.voice.Speak").toUri(0)).commit()
        ef.reloadSettings()
        ef.editor.setSelection(0, 5)
        key("DIRECTINTENT:")
        plugin = nextForResult()
        assertEquals("org.example.voice.Speak", plugin.component!!.className)
        assertEquals("hello", plugin.getStringExtra("replace_key"))
        answer(plugin, Intent().putExtra("replace_key", "bye"))
        assertEquals("bye there", ef.editor.text.toString())
        // A plug-in that is backed out of changes nothing.
        key("DIRECTINTENT:")
        shadowOf(main).receiveResult(nextForResult(), Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("bye there", ef.editor.text.toString())
    }

    @Test
    fun voiceInputListsWhatWasHeardAndReturnsTheChosenPhrase() {
        val controller = Robolectric.buildActivity(VoiceInputActivity::class.java,
            Intent(intercept).putExtra("replace_key", "old")).setup()
        val voice = controller.get()
        val ask = shadowOf(voice).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.action)
        val box = voice.findViewById<CheckBox>(R.id.autospace)
        // With nothing heard yet the option is stored all the same.
        box.performClick()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autospace", false))
        box.performClick()

        shadowOf(voice).receiveResult(ask, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("good morning", "good mourning")))
        val list = voice.findViewById<ListView>(android.R.id.list)
        assertEquals(listOf("good morning", "good mourning"), (0 until list.count).map { list.adapter.getItem(it) })
        box.performClick()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autospace", false))
        assertEquals("good mourning ", list.adapter.getItem(1))

        shadowOf(list).performItemClick(1)
        assertTrue(voice.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(voice).resultCode)
        assertEquals("good mourning ", shadowOf(voice).resultIntent.getStringExtra("replace_key"))
    }
}
