/*
 * Robolectric tests that build Main with setup() and then drive the editor as a user would: typing
 * through an input connection, tapping tabs, pressing back and sending touch events. The main
 * looper is paused, so after each action the tests advance its clock with idle() before checking
 * results. Shared helpers read the tab titles, the newest showing dialog's message and the licence
 * trial start. Each test starts its own activity.
 */
package app.editor

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.preference.PreferenceManager
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.text.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The editor screen: Main with EditorFragment, its tabs and the editor widget. */
@RunWith(RobolectricTestRunner::class)
class EditorScreenTest {

    private lateinit var controller: ActivityController<Main>
    private val main get() = controller.get()
    /**
     * Read through main on every access, so it always follows the current controller.
     */
    private val ef get() = main.notificationHelper

    private fun start() {
        // setup() runs create, start, resume and the first layout; idle() then runs the work those
        // steps posted.
        controller = Robolectric.buildActivity(Main::class.java).setup()
        idle()
    }

    /**
     * Advances the paused main looper by ms and runs everything due up to then. With 0, only what
     * is already due runs.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Types as the input method does. */
    private fun type(e: EditText, s: String) {
        // Committing with position 1 leaves the cursor after the inserted text, as a keyboard
        // commit would.
        e.onCreateInputConnection(EditorInfo())!!.commitText(s, 1)
        idle()
    }

    private fun titles() = (0 until ef.tabLayout.tabCount).map { ef.tabLayout.getTabAt(it)!!.text.toString() }

    private fun untitled() = main.getString(R.string.label_untitled)

    /**
     * Null unless the newest dialog is still showing, so an earlier dismissed dialog can't answer
     * for a new one.
     */
    private fun latestMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** A rewarded trial (30 minutes) that started [ago] ms ago, set after the start, which clears the licence state. */
    private fun trialStarted(ago: Long) {
        // Stores the trial start under "r". Passing 60_000 gives a trial one minute old, inside
        // the 30 minutes; 31 * 60_000 is already past it.
        JotaTextEditor.sPrefObufuscator!!.putLong("r", System.currentTimeMillis() - ago)
        JotaTextEditor.sPrefObufuscator!!.commitEdits()
    }

    private fun newDocumentWith(text: String) {
        ef.newDocument()
        // 50 ms lets the new tab's setup finish on the looper before typing into ef.editor.
        idle(50)
        type(ef.editor, text)
    }

    @Test
    fun opensOnAnUntitledFocusedEditorAndMarksItChanged() {
        start()
        assertNotNull(main.findViewById<View>(R.id.actionbar))
        assertEquals(listOf(untitled()), titles())
        val editor = ef.editor
        assertSame(ef.editors[0], editor)
        assertSame(ef.editorPager, editor.parent)
        assertTrue(editor.hasFocus())
        type(editor, "hello")
        assertEquals("hello", editor.text.toString())
        assertTrue(editor.isChanged())
        // The first edit prefixes the tab title with "*".
        assertEquals(listOf("*" + untitled()), titles())
    }

    @Test
    fun newDocumentOpensASecondTabAndTheTrialGateHoldsTheThird() {
        start()
        // A blank unchanged tab is reused rather than a second one added.
        ef.newDocument()
        idle(50)
        // Still 1, because the starting tab is untitled and unchanged.
        assertEquals(1, ef.tabLayout.tabCount)

        type(ef.editor, "first")
        newDocumentWith("second")
        assertEquals(2, ef.tabLayout.tabCount)
        assertEquals(1, ef.tabLayout.selectedTabPosition)
        assertSame(ef.editors[1], ef.editor)
        assertEquals("first", ef.editors[0].text.toString())

        // Neither paid nor in a running trial: the third tab is refused with the trial dialog.
        for (ago in listOf(null, 31 * 60_000L)) {
            // null leaves no trial recorded, and 31 minutes gives one that has run out; both must
            // hit the same gate.
            ago?.let { trialStarted(it) }
            ef.newDocument()
            idle(50)
            assertEquals(2, ef.tabLayout.tabCount)
            assertEquals(main.getString(R.string.message_trial_error_files), latestMessage())
            // Dismissed so that the next round's latestMessage sees only its own dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }

        // A one-minute-old trial lets the third tab open.
        trialStarted(60_000L)
        ef.newDocument()
        idle(50)
        assertEquals(3, ef.tabLayout.tabCount)
        // Asked from another tab, the blank third tab is reused, and shown.
        ef.tabLayout.getTabAt(0)!!.view.performClick()
        idle(50)
        newDocumentWith("third")
        assertEquals(3, ef.tabLayout.tabCount)
        // Position 2 shows that the blank third tab was reused and selected, not a fourth added.
        assertEquals(2, ef.tabLayout.selectedTabPosition)
        assertSame(ef.editors[2], ef.editor)
        assertEquals(listOf("first", "second", "third"), ef.editors.map { it.text.toString() })
        // Above three tabs the strip leaves the action bar for the inner bar.
        assertSame(main.findViewById<View>(R.id.actionbar), ef.tabLayout.parent)
        newDocumentWith("fourth")
        // The fourth tab moves the strip from actionbar to appbar_inner.
        assertSame(main.findViewById<View>(R.id.appbar_inner), ef.tabLayout.parent)
    }

    @Test
    fun switchingTabsShowsEachTabsText() {
        start()
        type(ef.editor, "one")
        newDocumentWith("two")

        // A tap on the first tab.
        ef.tabLayout.getTabAt(0)!!.view.performClick()
        idle(50)
        assertEquals("one", ef.editor.text.toString())
        assertEquals(View.VISIBLE, ef.editors[0].visibility)
        assertEquals(View.INVISIBLE, ef.editors[1].visibility)

        // selectTab is the programmatic path, checked alongside the tap above.
        ef.selectTab(ef.tabLayout.getTabAt(1))
        idle(50)
        assertEquals("two", ef.editor.text.toString())
        assertEquals(1, ef.tabLayout.selectedTabPosition)
        // On the coloured bar the current tab's title is white, the other's a paler white.
        fun titleColour(i: Int) = ef.tabLayout.getTabAt(i)!!.view.let { v -> (0 until v.childCount).map { v.getChildAt(it) } }
            .filterIsInstance<TextView>().first().currentTextColor
        // Each colour is read from the first TextView child of the tab's view.
        assertEquals(0xFFFFFFFF.toInt(), titleColour(1))
        assertEquals(0xB3FFFFFF.toInt(), titleColour(0))

        // A flick to the right on the second editor slides back to the first tab.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("SWITCH_TAB_BY_FLICK", true).commit()
        // The flick setting takes effect only once the settings reload.
        ef.reloadSettings()
        fling(ef.editor)
        idle(1000)
        // A real sleep between two idles lets wall-clock-timed work catch up before the checks.
        Thread.sleep(200)
        idle(1000)
        assertEquals(0, ef.tabLayout.selectedTabPosition)
        assertEquals("one", ef.editor.text.toString())
        // scrollState back at 0 shows the pager has settled after the slide.
        assertEquals(0, ef.editorPager.scrollState)
        // The first editor has no previous neighbour: a flick there changes nothing.
        fling(ef.editor)
        idle(1000)
        assertEquals(0, ef.tabLayout.selectedTabPosition)
        assertEquals(0, ef.editorPager.scrollState)
    }

    /** A fast swipe to the right, 240 px in 25 ms. */
    private fun fling(v: View) {
        // All events share downTime t. The moves at 5, 10, 15 and 20 ms reach x 80, 140, 200 and
        // 260, 60 px apart, so the swipe runs at about 9600 px/s.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 100f, 0))
        for (i in 1..4) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, 20f + i * 60, 100f, 0))
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_UP, 260f, 100f, 0))
    }

    @Test
    fun backClosesTheCurrentTabAndTheLastTabFinishes() {
        start()
        type(ef.editor, "kept")
        ef.newDocument()
        idle(50)
        assertEquals(2, ef.tabLayout.tabCount)

        // The new tab is unchanged, so it closes without a question.
        main.onBackPressed()
        // 200 ms lets the close and its view removal finish; the tab count, the editor list and
        // the pager's children all drop to one.
        idle(200)
        assertEquals(1, ef.tabLayout.tabCount)
        assertEquals(1, ef.editors.size)
        assertEquals(1, ef.editorPager.childCount)
        assertEquals("kept", ef.editor.text.toString())
        assertFalse(main.isFinishing)

        // The last tab holds changes: "No" (don't save) runs the close, which finishes Main.
        main.onBackPressed()
        // The changed document raises a save question instead of closing straight away. The cast
        // gives access to its buttons.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The neutral button is the "No" choice, which closes without saving.
        dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun undoAndRedoStepThroughTheEdits() {
        start()
        val editor = ef.editor
        type(editor, "hello")
        type(editor, " world")
        // Each earlier commit was its own undo step, so one "UNDO:" removes only " world".
        editor.insertText("UNDO:")
        assertEquals("hello", editor.text.toString())
        editor.insertText("UNDO:")
        assertEquals("", editor.text.toString())
        assertFalse(editor.canUndo())
        editor.insertText("REDO:")
        // Two redos replay both steps in order.
        editor.insertText("REDO:")
        assertEquals("hello world", editor.text.toString())

        // A new edit after an undo drops the redo history.
        editor.insertText("UNDO:")
        // Any new edit after the undo clears the redo history.
        type(editor, "!")
        assertFalse(editor.canRedo())
        assertEquals("hello!", editor.text.toString())
    }

    @Test
    fun undoRulesJoinTypingAndDropHistoryOverTheCap() {
        start()
        val editor = ef.editor
        "abc".forEach { type(editor, it.toString()) }
        editor.undo()
        assertEquals("", editor.text.toString())

        type(editor, "x")
        // One huge insert after "x" leaves nothing undoable: the whole history is dropped.
        type(editor, "y".repeat(512 * 1024))
        assertFalse(editor.canUndo())
    }

    private fun waitForCounters(done: () -> Boolean) {
        // Up to 100 rounds of 300 ms looper time plus a 20 ms real sleep, stopping as soon as
        // done() holds.
        repeat(100) {
            idle(300)
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun countersFollowTheText() {
        start()
        val editor = ef.editor
        type(editor, "one two\nthree")
        waitForCounters { editor.lineInfo?.words == 3 }
        assertEquals(3, editor.lineInfo!!.words)
        assertEquals(13, editor.lineInfo!!.characters)
        assertEquals(2, editor.lineInfo!!.paragraphs)
        assertEquals(2, editor.cursorInfo!!.line)
        assertEquals(6, editor.cursorInfo!!.column)

        type(editor, " four")
        waitForCounters { editor.lineInfo?.words == 4 }
        assertEquals(4, editor.lineInfo!!.words)
        // Five more characters move the column from 6 to 11.
        assertEquals(11, editor.cursorInfo!!.column)
    }

    @Test
    fun countWithoutLineBreaksAndNoCountersWithoutPosition() {
        start()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        prefs.edit().putBoolean("COUNT_WITHOUT_LINEBREAK", true).commit()
        ef.reloadSettings()
        type(ef.editor, "ab\ncd")
        waitForCounters { ef.editor.lineInfo != null }
        // With the setting on, "ab\ncd" counts 4 characters rather than 5.
        assertEquals(4, ef.editor.lineInfo!!.characters)

        prefs.edit().putBoolean("SHOW_POSITION", false).commit()
        ef.reloadSettings()
        // The check uses a fresh tab made after the setting changed.
        ef.newDocument()
        idle(50)
        val second = ef.editor
        type(second, "x y")
        idle(1000)
        Thread.sleep(100)
        idle(1000)
        // Still null after the long waits, so nothing was counted.
        assertEquals(null, second.lineInfo)
    }

    @Test
    fun showKeyboardAndToggleTheDrawer() {
        start()
        val imm = main.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hidden first, so the check below proves that "SHOWIME:" opened it.
        imm.hideSoftInputFromWindow(ef.editor.windowToken, 0)
        ef.editor.insertText("SHOWIME:")
        idle(200)
        assertTrue(ef.editor.hasFocus())
        assertTrue(shadowOf(imm).isSoftInputVisible)

        // The drawer slides only as it is drawn: settle() stands in for the frames.
        ef.editor.insertText("SIDEMENU:")
        settle()
        assertTrue(ef.drawerLayout.isDrawerOpen(GravityCompat.START))
        ef.toggleDrawer()
        settle()
        assertFalse(ef.drawerLayout.isDrawerOpen(GravityCompat.START))
        ef.toggleDrawer()
        settle()
        assertTrue(ef.drawerLayout.isDrawerOpen(GravityCompat.START))
        // Back closes the drawer first.
        main.onBackPressed()
        settle()
        assertFalse(ef.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
    }

    /**
     * 30 steps of 16 ms, about one frame each. computeScroll drives the drawer's scroller as
     * drawing would.
     */
    private fun settle() = repeat(30) {
        idle(16)
        ef.drawerLayout.computeScroll()
    }

    @Test
    fun settingsChangedElsewhereApplyOnResume() {
        start()
        // Written behind the running activity's back; nothing applies until the pause and resume.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
            .putString("FONT_SIZE", "24")
            .putBoolean("WORD_WRAP", false)
            .putBoolean("SHOW_LINE_NUMBERS", false)
            .putString("TAB_WIDTH", "8")
            .putInt("TEXT_COLOR_LIGHT", 0xFF112233.toInt())
            .putInt("TEXT_COLOR_DARK", 0xFF112233.toInt())
            .commit()
        // The width with line numbers shown, kept to compare once they are turned off.
        val before = ef.editor.paddingLeft
        controller.pause().resume()
        val editor = ef.editor
        // 24 sp converted with the device metrics, matching the stored "24".
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, main.resources.displayMetrics)
        assertEquals(px, editor.textSize, 0.01f)
        // WORD_WRAP false shows as horizontal scrolling.
        assertTrue(editor.horizontallyScrolling)
        assertTrue(editor.paddingLeft < before)
        assertEquals(8, editor.tabWidth)
        // Both colour keys hold the same value, so the check holds whichever theme is active.
        assertEquals(0xFF112233.toInt(), editor.currentTextColor)
    }
}
