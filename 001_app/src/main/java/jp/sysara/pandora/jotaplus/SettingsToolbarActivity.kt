/*
 * Keeps the toolbar as an in-memory list of function ids, mItems, shown and edited through a
 * RowAdapter with drag and swipe. Every drag or swipe, and every whole-list replacement through
 * onToolbarChanged, writes the list back to fixed preference slots via savePreferences.
 * mToolbarLabelBuff is a copy taken at opening. mFunctions and mSummarys are parallel lists of all
 * ids and titles. mLabelMap holds each id's saved label, or null when none was stored.
 */
package jp.sysara.pandora.jotaplus

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.FileSelectorActionHandler
import app.editor.RowAdapter
import app.editor.SettingsTitleResolver
import app.editor.ToolbarMenuClickListener
import app.storage.StorageManager2
import jp.sysara.pandora.jota.plus.R

/**
 * The toolbar-buttons settings screen: the functions on the editor toolbar, in order, kept under
 * TOOLBAR_000.. in the default preferences, and their labels under TOOLBAR_LABEL_<function>.
 * A row's edit button changes its label, a drag moves it and a swipe removes it; the buttons below
 * add a function, undo the changes made since the screen opened, and reset to the defaults.
 */
class SettingsToolbarActivity : JotaActivity() {
    val mSp: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    /** The toolbar's function ids, in order. */
    val mItems = ArrayList<String>()
    /** The same list under ToolbarMenuClickListener's name. */
    val mToolbarLabel get() = mItems
    /** The buttons and their labels as the screen opened, for undo. */
    val mToolbarLabelBuff = ArrayList<String>()
    val mLabelMap = HashMap<String, String?>()
    /** Every function id a button can have, and its title, in the same order. */
    val mFunctions: List<String> by lazy { SettingsTitleResolver.listFunctionNames() }
    /**
     * Built on first read in the same order as mFunctions, so index i of one matches index i of
     * the other.
     */
    val mSummarys: Array<String> by lazy { mFunctions.map { getString(SettingsTitleResolver.getStringResId(it)) }.toTypedArray() }
    lateinit var mAdapter: RowAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_toolbar)
        mItems.addAll(StorageManager2.getToolbarItems(this))
        // A separate list, so later edits to mItems leave this opening state unchanged.
        mToolbarLabelBuff.addAll(mItems)
        for (key in mFunctions) {
            // Labels are read for every known function, not only the buttons shown, so a label can
            // be found when a function is added later.
            mLabelMap[key] = mSp.getString(String.format("TOOLBAR_LABEL_%s", key), null)
        }
        mAdapter = RowAdapter(this, mItems)
        mAdapter.onItemClick = FileSelectorActionHandler(this, 3)
        // Saving after each drag and swipe means leaving the screen needs no separate save step.
        mAdapter.dragCallback = { _, _ -> savePreferences() }
        mAdapter.swipeCallback = { _, _ -> savePreferences() }
        findViewById<RecyclerView>(R.id.toolbar_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mAdapter.touchHelper.attachToRecyclerView(this)
        }
        findViewById<View>(R.id.btn_add).setOnClickListener(ToolbarMenuClickListener(this, 0))
        findViewById<View>(R.id.btn_undo).setOnClickListener(ToolbarMenuClickListener(this, 1))
        findViewById<View>(R.id.btn_default).setOnClickListener(ToolbarMenuClickListener(this, 2))
    }

    /** Shows the current buttons again. */
    fun refreshButtons() {
        mAdapter.notifyDataSetChanged()
    }

    /** The list was replaced (undo, defaults): show and store it. */
    fun onToolbarChanged() {
        refreshButtons()
        savePreferences()
    }

    /** Reads the buttons from the preferences again. */
    fun refresh() {
        // Cleared and refilled rather than replaced, because mToolbarLabel returns this same list
        // object and the adapter was built on it.
        mItems.clear()
        mItems.addAll(StorageManager2.getToolbarItems(this))
        refreshButtons()
    }

    /** Stores the buttons in order; "NONE:" ends the list. */
    fun savePreferences() {
        val editor = mSp.edit()
        // All 50 slots are written each time. With 8 buttons, TOOLBAR_000 to TOOLBAR_007 get the
        // ids and 008 to 049 get NONE:, overwriting entries left from a longer list; items past
        // the fiftieth are not stored.
        for (i in 0..49) {
            editor.putString(String.format("TOOLBAR_%03d", i), if (i < mItems.size) mItems[i] else "NONE:")
        }
        // apply commits in memory at once and writes to disk in the background, so this returns
        // without waiting for the file.
        editor.apply()
    }

    companion object {
        /** The buttons that "reset to defaults" puts back. */
        val DEFAULT_FUNCTIONS = listOf("UNDO:", "REDO:", "COPY:", "CUT:", "PASTE:", "SELECT_ALL:", "SEARCH:", "SAVE:")
    }
}
