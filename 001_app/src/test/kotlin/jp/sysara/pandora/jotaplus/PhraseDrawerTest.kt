/*
 * Exercises Main's phrase and clipboard drawer and the add/edit phrase screen under Robolectric.
 * Phrases are written to PhraseStore before Main is built, so the drawer shows them from the
 * start, and tests read the store back to check saved changes. Rows are addressed by adapter
 * position in one list: a phrase header, the phrases, an add row, a clipboard header, the clips
 * and a clear row. Licence values are written through sPrefObufuscator after startup to switch
 * between the free limits and paid or trial use. Drawer animations and dialogs need the main
 * looper idled, which the small helpers do.
 */
package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.editor.AppInstance
import app.editor.Phrase
import app.editor.PhraseStore
import app.filepicker.contract.DragSwipeCallback
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class PhraseDrawerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: Main
    private val ef get() = main.notificationHelper
    private val drawer get() = main.findViewById<PhraseListView>(R.id.sidemenu)

    /** Stores the phrases (tokens expanded) and starts Main; "p" set = paid. */
    private fun start(vararg phrases: String, paid: Boolean = false) {
        // The phrases must be saved before Main is built so the drawer loads them. The editor
        // holds "ab" with the cursor at 1, so every insertion lands between a and b, as in
        // "aZXYb".
        PhraseStore(app).apply { phrases.forEach { this.phrases.add(Phrase(this, it, true)) }; save() }
        main = Robolectric.buildActivity(Main::class.java).setup().get()
        if (paid) licence("p", 1L)
        ef.editor.setText("ab")
        ef.editor.setSelection(1)
    }

    private fun licence(key: String, value: Long) =
        JotaTextEditor.sPrefObufuscator!!.run { putLong(key, value); commitEdits() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the drawer's open/close animation run to its end (Robolectric draws no frames). */
    private fun frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        ef.drawerLayout.computeScroll()
        idle()
    }

    /**
     * The list is measured and laid out 20000 px tall so that even row 100 of a 99-phrase list
     * gets a holder; findViewHolderForAdapterPosition returns null for rows that were not laid
     * out.
     */
    private fun holder(index: Int): RecyclerView.ViewHolder {
        val list = drawer.getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 20000)
        return list.findViewHolderForAdapterPosition(index)!!
    }

    private fun row(index: Int): View = holder(index).itemView.findViewById(R.id.click_area)
    private fun rowText(index: Int) = holder(index).itemView.findViewById<TextView>(R.id.content).text.toString()
    /**
     * Calls onSwiped directly with the drawer's adapter in both roles, the same way
     * FileSelectorTest removes a bookmark.
     */
    private fun swipe(index: Int) = DragSwipeCallback(drawer.adapter, drawer.adapter).onSwiped(holder(index), ItemTouchHelper.LEFT)

    /** Long-presses the row and taps entry [entry] of its menu. */
    private fun menu(index: Int, entry: Int) {
        row(index).performLongClick()
        // Entries count from 0 and include the phrase's text line: for a middle phrase the entries
        // are text, edit, up, down, so entry 2 moves it up.
        shadowOf(app).latestListPopupWindow.performItemClick(entry)
        idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun press(which: Int) { dialog().getButton(which).performClick(); idle() }
    private fun texts() = PhraseStore(app).phrases.map { it.text }
    private fun copy(text: String) = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("t", text))

    /** Runs the add/edit screen Main started, with [edit] applied, saves, and hands its result to Main. */
    private fun addPhraseScreen(edit: (AddPhraseActivity, EditText) -> Unit): AddPhraseActivity {
        // Takes Main's last request for a result, so each call handles the screen that was opened
        // most recently.
        val started = shadowOf(main).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AddPhraseActivity::class.java, started.intent).setup().get()
        edit(screen, screen.findViewById(R.id.phrase_text))
        screen.findViewById<Button>(R.id.btn_save).performClick()
        assertTrue(screen.isFinishing)
        // Only the result code is handed back to Main; the data is null.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).resultCode, null)
        idle()
        return screen
    }

    @Test
    fun tappingAPhraseInsertsItsExpansionAtTheCursor() {
        start("%yyyy%-%clip%[%|%]")
        copy("XY")
        // Row 1 is the only phrase. With clip "XY" and the cursor at 1 the text becomes "a" + year
        // + "-XY[]" + "b", and the %|% marker puts the cursor after "[": 1 + 4 + 1 + 2 + 1 = 9.
        row(1).performClick()
        val year = LocalDateTime.now().year
        assertEquals("a$year-XY[]b", ef.editor.text.toString())
        assertEquals(9, ef.editor.selectionStart)
    }

    @Test
    fun addPhraseScreenInsertsATokenPreviewsAndSavesIntoTheDrawer() {
        start()
        // With no phrases, row 1 is the add row, and tapping it starts the add screen that
        // addPhraseScreen runs.
        row(1).performClick()
        addPhraseScreen { screen, text ->
            text.setText("Hi !")
            text.setSelection(3)
            screen.findViewById<Button>(R.id.btn_insert_token).performClick()
            // The token dialog's list is found by searching its decor view for the first
            // RecyclerView. Its first token, %|%, goes in at selection 3 of "Hi !", which gives
            // "Hi %|%!".
            val tokens = (ShadowDialog.getLatestDialog().window!!.decorView.let { find(it) })!!
            tokens.measure(0, 0); tokens.layout(0, 0, 600, 3000)
            tokens.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.click_area).performClick()
            assertEquals("Hi %|%!", text.text.toString())
            screen.findViewById<Button>(R.id.btn_preview).performClick()
            // The preview shows where the cursor will land as "|" in place of the marker.
            assertEquals("Hi |!", dialogText())
        }
        assertEquals(listOf("Hi %|%!"), texts())
        assertEquals("Hi %|%!", rowText(1))
    }

    /**
     * Depth-first search that returns the first RecyclerView under v, or null when there is none.
     */
    private fun find(v: View): RecyclerView? = v as? RecyclerView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun longPressMenuMovesAndEditsAPhrase() {
        // paid is needed because an unpaid user may keep only two phrases.
        start("A", "B", "C", paid = true)
        menu(2, 2)                       // B: text, edit, up, down -> up
        assertEquals(listOf("B", "A", "C"), texts())
        menu(2, 3)                       // A -> down
        assertEquals(listOf("B", "C", "A"), texts())
        // B is now first, so its menu has no up entry and entry 1 is edit.
        menu(1, 1)                       // B: text, edit, down -> edit
        addPhraseScreen { _, text ->
            assertEquals("B", text.text.toString())
            text.setText("B2")
        }
        assertEquals(listOf("B2", "C", "A"), texts())
        assertEquals("B2", rowText(1))
    }

    @Test
    fun swipedPhraseIsRemovedOnlyAfterConfirmation() {
        start("A", "B")
        // A swipe only asks for confirmation; the negative button keeps A in row 1.
        swipe(1)
        assertEquals(app.getString(R.string.message_phrase_confirm_remove, "A"), dialogText())
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("A", rowText(1))
        swipe(1)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("B"), texts())
        assertEquals("B", rowText(1))
    }

    @Test
    fun unpaidUserKeepsTwoPhrasesAndIsOfferedTheUpsell() {
        start("A", "B")
        // Rows are header, A, B, add, so row 3 is the add row. With two phrases and no licence the
        // limit dialog appears and no add screen starts.
        row(3).performClick()
        assertEquals(app.getString(R.string.message_phrase_limit), dialogText())
        assertNull(shadowOf(main).nextStartedActivityForResult)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=jp.sysara.pandora.jota.plus.prokey", shadowOf(main).nextStartedActivity.dataString)
        row(3).performClick()
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("jp.sysara.pandora.jotaplus.REWARDED_VIDEO", shadowOf(main).nextStartedActivity.action)
        // turning a clip into a third phrase is held back the same way
        copy("c")
        ef.toggleDrawer()
        frame()
        // The store still holds two phrases, so turning the clip into a phrase hits the same
        // limit.
        menu(5, 1)                       // header, A, B, add, header, c: text, clip to phrase
        assertEquals(app.getString(R.string.message_phrase_limit), dialogText())
        assertEquals(listOf("A", "B"), texts())
        // a running trial (rewarded video watched a minute ago) lifts the limit, as does paying
        licence("r", System.currentTimeMillis() - 60_000)
        row(3).performClick()
        assertEquals(AddPhraseActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
        licence("r", 0L)
        licence("p", 1L)
        row(3).performClick()
        assertEquals(AddPhraseActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun theListHoldsAtMost99Phrases() {
        start(*Array(99) { "p$it" }, paid = true)
        // no "Add phrase" row after the last phrase: the clipboard header follows it
        assertEquals(app.getString(R.string.label_clipboard_history), holder(100).itemView.findViewById<TextView>(R.id.free_text).text.toString())
        val screen = Robolectric.buildActivity(AddPhraseActivity::class.java, Intent().putExtra("new", true)).setup().get()
        screen.findViewById<EditText>(R.id.phrase_text).setText("p99")
        // Saving a hundredth phrase still reports RESULT_OK, but the store keeps 99 entries.
        screen.findViewById<Button>(R.id.btn_save).performClick()
        assertEquals(99, texts().size)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun clipboardHistoryListsCopiesInsertsTurnsIntoPhraseAndRemoves() {
        start()
        for (word in listOf("one", "two", "three")) {  // copy in the editor, then open the drawer
            ef.editor.setText(word)
            ef.editor.selectAll()
            ef.editor.insertText("COPY:")
            Thread.sleep(2)                              // clips are keyed by the millisecond
            ef.toggleDrawer()
            frame()
            ef.closeDrawer()
            frame()
        }
        ef.editor.setText("ab")
        ef.editor.setSelection(1)
        // free: the two newest copies; rows: header, add, header, three, two, clear
        assertEquals(listOf("three", "two"), drawer.clipboardItems)
        row(4).performClick()
        // Inserting "two" at cursor 1 gives "atwob" and moves that clip to the front.
        assertEquals("atwob", ef.editor.text.toString())
        assertEquals(listOf("two", "three"), drawer.clipboardItems)
        // Rows are now header, add, header, two, three, clear, so row 3 is "two" and entry 1 turns
        // it into a phrase.
        menu(3, 1)                       // two: text, clip to phrase
        assertEquals(listOf("two"), texts())
        swipe(5)                         // header, phrase two, add, header, two, three, clear
        assertEquals(listOf("two"), drawer.clipboardItems)
        // After "three" was swiped away, the rows are header, phrase two, add, header, two, clear,
        // which puts the clear row at 5.
        row(5).performClick()            // clear clipboard history
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(emptyList<String>(), drawer.clipboardItems)
    }

    @Test
    fun paidUserKeepsNineClips() {
        start(paid = true)
        for (i in 1..11) {
            copy("c$i")
            ef.clipboardHistory.captureClipboard()
            Thread.sleep(2)
        }
        // Eleven copies leave the nine newest, newest first: c11 down to c3.
        assertEquals((11 downTo 3).map { "c$it" }, ef.clipboardHistory.loadClips())
    }

    @Test
    fun phraseKeysInsertTheMatchingPhrase() {
        start("X%|%Y", "Z")
        ef.editor.insertText("PHRASE02:")
        ef.editor.insertText("PHRASE01:")
        ef.editor.insertText("PHRASE09:")
        // PHRASE02 inserts "Z", giving "aZb" with the cursor at 2. PHRASE01 inserts "X%|%Y" and
        // leaves the cursor between X and Y at 3. There is no ninth phrase, so PHRASE09 changes
        // nothing.
        assertEquals("aZXYb", ef.editor.text.toString())
        assertEquals(3, ef.editor.selectionStart)
    }

    @Test
    fun tokensExpandAgainstTheGivenTime() {
        val at = LocalDateTime.of(2007, 3, 5, 13, 4, 9, 7_000_000)
        val cursor = IntArray(1)
        val item = Phrase(AppInstance(app), "%yy%/%M%/%dd% %h%:%mm%:%ss%.%MS% %ampm% %nn% %nnnmon0% %doy1% 100%%%|%", true)
        val pm = app.getString(R.string.label_pm_en)
        val monday = app.getString(R.string.label_monday_en)
        assertEquals("07/3/05 1:04:09.007 $pm $monday 0 064 100%", item.format2(at, cursor))
        // The expansion has 20 characters before the am/pm label, one space before the weekday
        // name and 11 after it. %|% is last, so the cursor sits at the end: 20 + 1 + 11 = 32 plus
        // the two label lengths.
        assertEquals(32 + pm.length + monday.length, cursor[0])
        copy("XY")                           // tokens side by side, as the token list inserts them
        // %clip% expands to "XY" whether it comes before or after the marker: the cursor is 2 when
        // the marker follows and 0 when it leads.
        assertEquals("XY", Phrase(AppInstance(app), "%clip%%|%", true).format2(at, cursor))
        assertEquals(2, cursor[0])
        assertEquals("XY", Phrase(AppInstance(app), "%|%%clip%", true).format2(at, cursor))
        assertEquals(0, cursor[0])
        // A phrase created with false returns its text unexpanded and sets the cursor to -1.
        assertEquals("%yy%", Phrase(AppInstance(app), "%yy%", false).format2(at, cursor))
        assertEquals(-1, cursor[0])
    }
}
