/*
 * Robolectric tests that run the editor's function keys two ways. One is the toolbar and
 * action-button way: a tagged view handed to the fragment's shared click listener. The other is
 * the hardware-shortcut way, through Ctrl key events. Each test builds Main, sets text and
 * selection, presses a key, and checks the text, selection, stored preferences, started activities
 * or dialogs that follow. setPrefs writes preferences and, once the activity exists, reloads the
 * fragment's settings so the change applies at once.
 */
package app.editor

import android.app.SearchManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.settings.SettingsActivity
import jp.sysara.pandora.text.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The function keys ("SAVE:", "UNDO:", ...) run from the toolbar, the two FABs and Ctrl+key shortcuts. */
@RunWith(RobolectricTestRunner::class)
class FunctionKeyTest {

    private lateinit var controller: ActivityController<Main>
    private val main get() = controller.get()
    private val ef get() = main.notificationHelper
    private val editor get() = ef.editor
    /**
     * The application's default preferences, the same store that SettingsRepository reads.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    private fun start() {
        controller = Robolectric.buildActivity(Main::class.java).setup()
        idle()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tap on a toolbar button that holds [key], through the listener the toolbar and FABs share. */
    private fun press(key: String) {
        // The listener gets only a fresh View whose tag is the key. The 50 ms idle lets posted
        // work finish.
        ef.functionClickListener.onClick(View(main).apply { tag = key })
        idle(50)
    }

    /**
     * With no selection arguments the cursor goes to the end; with one, to that offset; with two,
     * a range is selected.
     */
    private fun text(s: String, selStart: Int = s.length, selEnd: Int = selStart) {
        editor.setText(s)
        editor.setSelection(selStart, selEnd)
    }

    private fun selected() = editor.text.substring(editor.selectionStart, editor.selectionEnd)

    private fun setPrefs(vararg values: Pair<String, Any>) {
        val e = prefs.edit()
        // Booleans stay Boolean. Anything else is stored as text, the way list preferences keep
        // their values.
        values.forEach { (k, v) -> if (v is Boolean) e.putBoolean(k, v) else e.putString(k, v.toString()) }
        e.commit()
        // Before start() there is nothing to reload: the activity reads these values as it starts.
        if (!::controller.isInitialized) return
        ef.reloadSettings()
        idle()
    }

    /**
     * Null once the newest dialog has been dismissed.
     */
    private fun latestDialogShowing() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun dialogMessage() = latestDialogShowing()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun editingKeysChangeTheTextAndSelection() {
        start()
        // Offset 5 lies inside "two".
        text("one two\nthree four\n\nfive", 5)
        press("SELECT_WORD:")
        assertEquals("two", selected())
        press("SELECT_LINE:")
        assertEquals("one two\n", selected())
        editor.setSelection(10)
        // Offset 10 is inside "three four". The block runs from the text start through the line
        // before the blank line.
        press("SELECT_BLOCK:")
        assertEquals("one two\nthree four\n", selected())
        press("SELECT_ALL:")
        assertEquals(editor.text.toString(), selected())

        // Cut and paste go through the system clipboard.
        press("CUT:")
        // All the text was selected, so the cut leaves nothing behind.
        assertEquals("", editor.text.toString())
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("one two\nthree four\n\nfive", clipboard.primaryClip!!.getItemAt(0).text.toString())
        text("ab", 1)
        press("PASTE:")
        // Pasted at offset 1, between a and b.
        assertEquals("aone two\nthree four\n\nfiveb", editor.text.toString())
        text("xy", 0, 1)
        press("COPY:")
        assertEquals("x", clipboard.primaryClip!!.getItemAt(0).text.toString())

        text("ab", 1)
        press("ENTER:")
        // Enter then tab at offset 1 give "a\n\tb". Delete then removes the tab, and forward
        // delete removes the b.
        press("TAB:")
        assertEquals("a\n\tb", editor.text.toString())
        press("DEL:")
        press("FORWARD_DEL:")
        assertEquals("a\n", editor.text.toString())
        press("NONE:")
        assertEquals("a\n", editor.text.toString())

        // Kill-line cuts to the end of the line, and at the end of a line joins the next one.
        text("abc\ndef", 1)
        // From offset 1, "bc" goes. The cursor is then at the line's end, so the second press
        // removes the line break.
        press("KILLLINE:")
        assertEquals("a\ndef", editor.text.toString())
        press("KILLLINE:")
        assertEquals("adef", editor.text.toString())

        // The pairs go around the selection, the cursor after the selected text.
        mapOf(
            "PARENTHESIS:" to "(x)", "CURLY:" to "{x}", "BRACKETS:" to "[x]", "XMLBRACE:" to "<x />",
            "CCOMMENT:" to "/*x*/", "DOUBLEQUOTE:" to "\"x\"", "SINGLEQUOTE:" to "'x'",
            "KAGIKAKKO:" to "\u300cx\u300d", "NIJUKAGI:" to "\u300ex\u300f", "DOTS:" to "\u300a\u300ax\u300b\u300b",
        ).forEach { (key, result) ->
            text("x", 0, 1)
            press(key)
            assertEquals(key, result, editor.text.toString())
            assertEquals(key, result.indexOf('x') + 1, editor.selectionStart)
        }
        // Ruby: |base《reading》, with the cursor where the reading goes.
        text("\u6f22\u5b57", 0, 2)
        press("RUBY:")
        assertEquals("|\u6f22\u5b57\u300a\u300b", editor.text.toString())
        // The bar is at 0, the two-character base at 1 and 2, and the opening mark at 3, so offset
        // 4 sits inside the empty pair.
        assertEquals(4, editor.selectionStart)
    }

    @Test
    fun movingKeysWalkTheCursorAndSelectModeExtendsIt() {
        start()
        text((1..200).joinToString("\n") { "line $it" }, 8)
        idle(100)
        val layout = editor.layout
        // Up, down and the page keys find their column with Layout.getOffsetForHorizontal, which
        // Robolectric's default (legacy) graphics can't measure, so only the other keys are checked.
        press("CURSOR_RIGHT:")
        press("CURSOR_RIGHT:")
        press("CURSOR_LEFT:")
        // Two steps right and one left take the cursor from 8 to 9.
        assertEquals(9, editor.selectionEnd)
        press("END:")
        assertEquals(13, editor.selectionEnd)
        press("HOME:")
        assertEquals(7, editor.selectionEnd)
        press("BOTTOM:")
        assertEquals(editor.text.length, editor.selectionEnd)
        press("TOP:")
        assertEquals(0, editor.selectionEnd)

        // Centering scrolls the cursor's line to the middle of the view.
        editor.setSelection(layout.getLineStart(100))
        press("CENTERING:")
        idle(100)
        assertEquals(layout.getLineTop(100) - (editor.height - editor.totalPaddingTop) / 2, editor.scrollY)

        // In select mode the cursor keys extend the selection; a second SELECT: drops it.
        editor.setSelection(0)
        press("SELECT:")
        press("CURSOR_RIGHT:")
        press("CURSOR_RIGHT:")
        // Two steps right from 0 while selecting cover "li".
        assertEquals("li", selected())
        press("SELECT:")
        // Leaving select mode collapses the selection to its end, 2.
        assertEquals(2, editor.selectionStart)
        assertEquals(2, editor.selectionEnd)
    }

    @Test
    fun viewKeysChangeTheStoredSettingAndTheEditors() {
        start()
        val px = { sp: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, main.resources.displayMetrics) }
        assertFalse(editor.horizontallyScrolling)
        press("WORDWRAP:")
        assertTrue(editor.horizontallyScrolling)
        // The toggle is stored too, as WORD_WRAP false.
        assertFalse(prefs.getBoolean("WORD_WRAP", true))
        press("WORDWRAP:")
        assertFalse(editor.horizontallyScrolling)

        val numbered = editor.paddingLeft
        press("LINENUMBER:")
        assertTrue(editor.paddingLeft < numbered)
        assertFalse(prefs.getBoolean("SHOW_LINE_NUMBERS", true))

        // The font keys step through the text size setting's choices (18 is the default), and stop at either end.
        press("FONTUP:")
        // One press up takes 18 to 20; the two presses down that follow give 16.
        assertEquals(px(20f), editor.textSize, 0.01f)
        assertEquals("20", prefs.getString("FONT_SIZE", null))
        press("FONTDOWN:")
        press("FONTDOWN:")
        assertEquals(px(16f), editor.textSize, 0.01f)
        // 32 and 10 are set as the two ends, to check that no press goes past them.
        setPrefs("FONT_SIZE" to "32")
        press("FONTUP:")
        assertEquals(px(32f), editor.textSize, 0.01f)
        setPrefs("FONT_SIZE" to "10")
        press("FONTDOWN:")
        assertEquals(px(10f), editor.textSize, 0.01f)
    }

    @Test
    fun otherKeysHandOnToTheirJobs() {
        start()
        val shadow = shadowOf(main)
        // Each call takes the next started activity off the shadow's queue, so every check sees
        // the activity just started.
        fun started() = shadow.nextStartedActivity

        press("PREFERENCES:")
        assertEquals(SettingsActivity::class.java.name, started().component!!.className)
        press("OPEN:")
        assertEquals(FileSelectorActivityName, started().component!!.className)
        press("SAVEAS:")
        assertEquals("SAVE", started().getStringExtra("MODE"))

        // Inserting through a Mushroom app hands the selection over; its answer replaces it.
        text("a word", 2, 6)
        press("INSERT:")
        val insert = started()
        // The selected "word" goes out under replace_key.
        assertEquals("com.adamrocker.android.simeji.ACTION_INTERCEPT", insert.action)
        assertEquals("word", insert.getStringExtra("replace_key"))
        // The result sent back under the same extra replaces the selection, giving "a name".
        shadow.receiveResult(insert, android.app.Activity.RESULT_OK, Intent().putExtra("replace_key", "name"))
        idle()
        assertEquals("a name", editor.text.toString())

        // Searches by another app or the web take the selection, or else ask for the word.
        editor.setSelection(2, 6)
        press("SEARCHAPP:")
        // SEARCHAPP: puts the query on the intent carried as EXTRA_INTENT; SEARCHWEB: puts it on
        // the started intent itself.
        assertEquals("name", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(SearchManager.QUERY))
        press("SEARCHWEB:")
        assertEquals("name", started().getStringExtra(SearchManager.QUERY))
        editor.setSelection(0)
        // With no selection a dialog asks for the word, and its positive button starts the search
        // with the typed text.
        press("SEARCHWEB:")
        val ask = latestDialogShowing() as androidx.appcompat.app.AlertDialog
        ask.findViewById<TextView>(R.id.search_word)!!.text = "typed"
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("typed", started().getStringExtra(SearchManager.QUERY))
        editor.setSelection(2, 6)
        // The search bar opens with the selection to look for; pressed again, it adds the replace bar.
        press("SEARCH:")
        assertEquals(View.VISIBLE, ef.searchLayout.visibility)
        assertEquals("name", ef.searchWord.text.toString())
        press("SEARCH:")
        assertEquals(View.VISIBLE, ef.replaceLayout.visibility)
        // Closing the bar and refocusing the editor leave the next keys acting on the text.
        ef.closeButton.performClick()
        editor.requestFocus()

        press("JUMP:")
        assertEquals(main.getString(R.string.message_edit_jump), dialogMessage())
        latestDialogShowing()!!.dismiss()
        press("PROPERTY:")
        latestDialogShowing()!!.dismiss()
        press("HISTORY:")
        latestDialogShowing()!!.dismiss()

        // The context menu of the text opens at the cursor, with the text view's own items.
        var menuItems = 0
        // Counting the menu's items shows that the text view's own entries were added.
        editor.setOnCreateContextMenuListener { menu, _, _ -> menuItems = menu.size() }
        press("CONTEXTMENU:")
        assertTrue(menuItems > 0)

        // A stored phrase goes in at the cursor; a slot with no phrase inserts nothing.
        ef.phraseListView.phraseStore.phrases.add(Phrase(ef.phraseListView.phraseStore, "<%|%>", true))
        text("", 0)
        // The phrase "<%|%>" inserts "<>", with the cursor at 1, between the two.
        press("PHRASE01:")
        assertEquals("<>", editor.text.toString())
        assertEquals(1, editor.selectionStart)
        // PHRASE09: names a slot that holds no phrase.
        press("PHRASE09:")
        assertEquals("<>", editor.text.toString())

        // Tabs: new, previous, next (none past the last), and close.
        press("NEWFILE:")
        assertEquals(2, ef.tabLayout.tabCount)
        press("TAB_PREV:")
        assertEquals(0, ef.tabLayout.selectedTabPosition)
        press("TAB_NEXT:")
        // A second TAB_NEXT: on the last tab stays at 1.
        press("TAB_NEXT:")
        assertEquals(1, ef.tabLayout.selectedTabPosition)
        // The new tab is unchanged, so QUIT: closes it with no question and the first tab's text
        // is shown again.
        press("QUIT:")
        assertEquals(1, ef.tabLayout.tabCount)
        assertEquals("<>", editor.text.toString())
    }

    @Test
    fun menuKeyOpensTheOptionsMenuWhereSettingsIsReached() {
        start()
        press("MENU:")
        assertTrue(main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.actionbar).isOverflowMenuShowing)
        val menu = shadowOf(main).optionsMenu
        // single() also checks that exactly one item carries the settings title.
        val settings = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == main.getString(R.string.menu_preferences) }
        assertTrue(shadowOf(main).clickMenuItem(settings.itemId))
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun toolbarRowFollowsTheSettingsAndTheFabsFollowTheMode() {
        // Set before start(), so the toolbar is built from these values.
        setPrefs("TOOLBAR_000" to "PARENTHESIS:", "TOOLBAR_001" to "NOSUCHKEY:", "TOOLBAR_002" to "SAVE:",
            "TOOLBAR_LABEL_SAVE:" to " Keep ", "TOOLBAR_003" to "NONE:", "TOOLBAR_004" to "COPY:")
        start()
        // Unknown keys are skipped and the row ends at the first empty slot; a stored label replaces the default one.
        val buttons = (0 until ef.toolbarLayout.childCount).map { ef.toolbarLayout.getChildAt(it) as Button }
        // PARENTHESIS: shows its default label "( )", and SAVE:'s stored " Keep " shows trimmed.
        // COPY:, after the NONE: slot, never appears.
        assertEquals(listOf("( )", "Keep"), buttons.map { it.text.toString() })
        // Not focusable, so a tap doesn't move focus to the button.
        assertFalse(buttons[0].isFocusable)
        text("x", 0, 1)
        buttons[0].performClick()
        assertEquals("(x)", editor.text.toString())
        setPrefs("SHOW_TOOLBAR" to false)
        // SHOW_TOOLBAR false hides the whole base, not only its buttons.
        assertEquals(View.GONE, ef.toolbarBase.visibility)

        // An untitled, unchanged document has the startup pair; a change brings the editor pair,
        // with undo on the first button while there is something to undo.
        ef.newDocument()
        idle(50)
        val fab1 = ef.actionButton1
        val fab2 = ef.actionButton2
        fun fabs() = listOf(fab1.tag, fab2.tag)
        assertEquals(listOf("OPEN:", "HISTORY:"), fabs())
        // Each function's icon shows in its own colours: the buttons don't tint it.
        assertNull(fab1.imageTintList)
        assertNull(fab2.imageTintList)
        // FAB_NEW names a pair: IME_SHARE gives SHOWIME: and SHARE:, NONE hides both buttons, and
        // OPEN_HISTORY brings them back.
        setPrefs("FAB_NEW" to "IME_SHARE")
        assertEquals(listOf("SHOWIME:", "SHARE:"), fabs())
        setPrefs("FAB_NEW" to "NONE")
        assertTrue(fab1.isOrWillBeHidden && fab2.isOrWillBeHidden)
        setPrefs("FAB_NEW" to "OPEN_HISTORY")
        assertTrue(fab1.isOrWillBeShown && fab2.isOrWillBeShown)

        // The typed change turns the document into an editing one, and the first button becomes
        // UNDO: while there is something to undo.
        editor.onCreateInputConnection(EditorInfo())!!.commitText("abc", 1)
        idle(50)
        assertEquals(listOf("UNDO:", "HISTORY:"), fabs())
        setPrefs("KEY_FAB_EDITOR" to "COPY_PASTE")
        assertEquals(listOf("UNDO:", "PASTE:"), fabs())
        fab1.performClick()
        idle(50)
        assertEquals("", editor.text.toString())
        // After the only edit is undone, nothing is left to undo, so the pair's own first key,
        // COPY:, returns.
        assertEquals(listOf("COPY:", "PASTE:"), fabs())

        // With the delayed setting the buttons step aside 10 s after the start.
        setPrefs("DELAYED_ACTION_BUTTONS" to true)
        // 10 s of looper time covers the delay before the buttons hide.
        idle(10_000)
        assertTrue(fab1.isOrWillBeHidden && fab2.isOrWillBeHidden)
    }

    private fun ctrl(target: EditText, code: Int, preIme: Boolean = false): Boolean {
        // Sets both META_CTRL_ON and META_CTRL_LEFT_ON, as a left Ctrl key would. The returned
        // flag tells whether the view took the key.
        val down = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON)
        // preIme sends the event down the path that runs before the input method sees it.
        val handled = if (preIme) target.dispatchKeyEventPreIme(down) else target.dispatchKeyEvent(down)
        idle(50)
        return handled
    }

    @Test
    fun ctrlShortcutsRunTheKeysTheSettingsAssign() {
        start()
        text("abc\ndef", 1)
        // Defaults: Ctrl+A selects all, Ctrl+F opens the search bar.
        assertTrue(ctrl(editor, KeyEvent.KEYCODE_A))
        assertEquals("abc\ndef", selected())
        ctrl(editor, KeyEvent.KEYCODE_F)
        assertEquals(View.VISIBLE, ef.searchLayout.visibility)
        // In the search field too: Ctrl+F again adds the replace bar.
        ctrl(ef.searchWord, KeyEvent.KEYCODE_F)
        assertEquals(View.VISIBLE, ef.replaceLayout.visibility)
        ef.closeButton.performClick()

        // An assigned key replaces the default one.
        setPrefs("SHORTCUT_ASSIGN" + KeyEvent.KEYCODE_J to "BOTTOM:", "SHORTCUT_ASSIGN" + KeyEvent.KEYCODE_A to "TOP:")
        // Focus goes back to the editor after the search bar closes, so Ctrl+J reaches it.
        editor.requestFocus()
        editor.setSelection(1)
        assertTrue(ctrl(editor, KeyEvent.KEYCODE_J))
        // BOTTOM: from offset 1 moves to 7, the end of "abc\ndef".
        assertEquals(7, editor.selectionEnd)
        ctrl(editor, KeyEvent.KEYCODE_A)
        assertEquals(0, editor.selectionStart)
        assertEquals(0, editor.selectionEnd)

        // Before the input method only with the setting.
        editor.setSelection(1)
        // Without CTRL_PRE_IME the pre-IME event is left unhandled and the cursor stays at 1.
        assertFalse(ctrl(editor, KeyEvent.KEYCODE_J, preIme = true))
        assertEquals(1, editor.selectionEnd)
        setPrefs("CTRL_PRE_IME" to true)
        assertTrue(ctrl(editor, KeyEvent.KEYCODE_J, preIme = true))
        assertEquals(7, editor.selectionEnd)
    }

    private companion object {
        /**
         * Named by string, so the check compares the started component's class name without
         * referencing that class.
         */
        const val FileSelectorActivityName = "jp.sysara.pandora.jotaplus.FileSelectorActivity"
    }
}
