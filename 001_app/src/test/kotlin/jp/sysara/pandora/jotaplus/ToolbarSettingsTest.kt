/*
 * Drives the toolbar-buttons screen and the settings panes through Robolectric, then checks two
 * things: the stored button list that StorageManager2.getToolbarItems reads, and the row titles
 * the screen shows. Each test seeds the default preferences before building an activity, acts
 * through clicks, dialogs and the drag/swipe callback, and runs the main looper after each step so
 * that posted work finishes. Row titles are read only after an explicit measure and layout,
 * because a RecyclerView under test creates no row views until it is laid out.
 */
package jp.sysara.pandora.jotaplus

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.editor.SettingsTitleResolver
import app.filepicker.contract.DragSwipeCallback
import app.storage.StorageManager2
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The toolbar-buttons settings screen and the toolbar presets of the settings. */
@RunWith(RobolectricTestRunner::class)
class ToolbarSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the default preferences again instead of keeping one instance.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The stored function ids, in toolbar order, as written under TOOLBAR_000, TOOLBAR_001 and so
     * on.
     */
    private fun stored() = StorageManager2.getToolbarItems(app)

    private fun rows(list: RecyclerView): List<String> {
        // Lays the list out at 480×2000 px so its rows exist, then reads each laid-out row's
        // title.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tooltitle).text.toString() }
    }

    /**
     * The most recently shown dialog; the cast assumes an AppCompat AlertDialog.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Runs the looper after the click, so that the button's listener and the dialog's dismissal
     * take effect before the next check.
     */
    private fun press(button: Int) { alert().getButton(button).performClick(); idle() }

    /**
     * Depth-first search for the first view of [type], starting with [view] itself; null when
     * there is none.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /**
     * Opens the label dialog of the row at [row], replaces its text field's contents with [text]
     * (empty by default) and closes it with [button].
     */
    private fun editLabel(list: RecyclerView, row: Int, button: Int, text: String = "") {
        list.getChildAt(row).findViewById<View>(R.id.edit_button).performClick()
        find(alert().window!!.decorView, EditText::class.java)!!.setText(text)
        press(button)
    }

    @Test
    fun addLabelMoveRemoveUndoAndResetTheButtons() {
        // Two buttons, with a custom label on COPY: only. commit() writes synchronously, so the
        // screen reads these values when it is built.
        prefs.edit().putString("TOOLBAR_000", "UNDO:").putString("TOOLBAR_001", "COPY:").putString("TOOLBAR_LABEL_COPY:", "Cp").commit()
        val screen = Robolectric.buildActivity(SettingsToolbarActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.toolbar_list)
        // Without a label a row shows its function's title; with one it shows the label, as "Cp"
        // here.
        assertEquals(listOf("Undo", "Cp"), rows(list))

        // Add: the dialog lists every function, and the one picked goes last.
        screen.findViewById<View>(R.id.btn_add).performClick()
        val pick = alert().listView
        // The pick list follows SettingsTitleResolver's order, so the index of SAVE: there is also
        // its position in the dialog.
        val save = SettingsTitleResolver.listFunctionNames().indexOf("SAVE:")
        assertEquals(app.getString(R.string.menu_file_save), pick.adapter.getItem(save))
        pick.performItemClick(null, save, 0)
        idle()
        assertEquals(listOf("UNDO:", "COPY:", "SAVE:"), stored())
        assertEquals(listOf("Undo", "Cp", "Save"), rows(list))

        // A row's label: OK stores it, Reset drops it.
        editLabel(list, 0, DialogInterface.BUTTON_POSITIVE, "U")
        // The neutral button is Reset; the empty text doesn't matter, because the label is removed
        // either way.
        editLabel(list, 1, DialogInterface.BUTTON_NEUTRAL)
        assertEquals("U", prefs.getString("TOOLBAR_LABEL_UNDO:", null))
        assertNull(prefs.getString("TOOLBAR_LABEL_COPY:", null))
        // With its label gone, COPY: falls back to its own title, "Copy".
        assertEquals(listOf("U", "Copy", "Save"), rows(list))

        // Rows can be dragged and swiped: a drag moves one, a swipe removes one, and both are stored.
        val callback = DragSwipeCallback(screen.mAdapter, screen.mAdapter)
        val holder = { i: Int -> list.findViewHolderForAdapterPosition(i)!! }
        // The flags allow dragging up and down and swiping left and right.
        assertEquals(ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN) or
            ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT),
            callback.getMovementFlags(list, holder(0)))
        // Moving row 1 onto row 0 swaps them: UNDO, COPY, SAVE becomes COPY, UNDO, SAVE.
        callback.onMove(list, holder(1), holder(0))
        assertEquals(listOf("COPY:", "UNDO:", "SAVE:"), stored())
        // Lays the list out again so that the holder at position 1 is looked up after the move.
        rows(list)
        // Row 1 is now UNDO:, so the swipe removes it and leaves COPY:, SAVE:.
        callback.onSwiped(holder(1), ItemTouchHelper.LEFT)
        assertEquals(listOf("COPY:", "SAVE:"), stored())

        // Undo puts back the buttons and labels the screen opened with.
        screen.findViewById<View>(R.id.btn_undo).performClick()
        // Undo goes back to the state when the screen opened, not just one step back: UNDO:,
        // COPY:, with the "Cp" label back and the "U" label gone.
        assertEquals(listOf("UNDO:", "COPY:"), stored())
        assertEquals("Cp", prefs.getString("TOOLBAR_LABEL_COPY:", null))
        assertNull(prefs.getString("TOOLBAR_LABEL_UNDO:", null))
        assertEquals(listOf("Undo", "Cp"), rows(list))

        // Defaults: the default buttons, with every custom label gone.
        screen.findViewById<View>(R.id.btn_default).performClick()
        // The button list becomes SettingsToolbarActivity.DEFAULT_FUNCTIONS.
        assertEquals(SettingsToolbarActivity.DEFAULT_FUNCTIONS, stored())
        assertNull(prefs.getString("TOOLBAR_LABEL_COPY:", null))
    }

    @Test
    fun settingsAddTheRubyAndVerticalViewPresetsAndOpenTheToolbarScreen() {
        // Starts with a single Undo button, so each preset shows up as an appended entry.
        prefs.edit().putString("TOOLBAR_000", "UNDO:").commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        val headerFragment = settings.supportFragmentManager.findFragmentById(R.id.preference_holder) as SettingsActivity.PreferenceHeaderFragmentCompatImpl
        // Opens a settings pane by clicking its entry in the headers fragment, then returns the
        // newest PreferenceFragmentCompat child as that pane.
        fun pane(key: String): PreferenceFragmentCompat {
            headerFragment.childFragmentManager.fragments.filterIsInstance<SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader>()
                .first().findPreference<Preference>(key)!!.performClick()
            idle()
            return headerFragment.childFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().last()
        }

        // Choosing a ruby style offers the ruby button.
        val ruby = pane("pref_input").findPreference<ListPreference>("RUBY")!!
        // callChangeListener runs the preference's listener with "aozora" without opening the list
        // dialog; the listener's offer comes as a dialog, accepted with OK.
        ruby.callChangeListener("aozora")
        idle()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("UNDO:", "RUBY:"), stored())

        // The vertical-view pane's button offers the viewer's button, once.
        val vtext = pane("pref_vext")
        vtext.findPreference<Preference>("btn_start_vtext")!!.performClick()
        idle()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("UNDO:", "RUBY:", "VERTICALVIEW:"), stored())
        // Counts the dialogs shown so far; the second click must add none, because VERTICALVIEW:
        // is already stored.
        val dialogs = ShadowDialog.getShownDialogs().size
        vtext.findPreference<Preference>("btn_start_vtext")!!.performClick()
        idle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // The view pane's toolbar entry opens the toolbar screen, which lists them.
        pane("pref_view").findPreference<Preference>("btn_toolbar_buttons")!!.performClick()
        // The screen is built from the intent the settings activity started, so it sees whatever
        // extras that intent carries.
        val intent: Intent = shadowOf(settings).nextStartedActivity
        val screen = Robolectric.buildActivity(SettingsToolbarActivity::class.java, intent).setup().get()
        // Rows follow the stored order; the third is the VERTICALVIEW: entry's title.
        assertEquals(listOf("Undo", "Ruby", "\u7e26\u66f8\u304d"), rows(screen.findViewById(R.id.toolbar_list)))
    }
}
