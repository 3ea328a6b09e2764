/*
 * Picks a file or folder and returns it to the caller. onCreate reads the mode and start path,
 * restores the preferences, builds the storage table and wires the views; refreshList then loads
 * the folder in the background through loadFiles. The list adapter, the side menu and the
 * app.editor helpers call back into the fields and methods here: currentPath with changeDirectory
 * for navigation, sortOrder with comparator, bookmarks with saveBookmarks, and confirmSave or
 * confirmDirectory to finish with a result. The "fileselector" preferences keep bookmarks, sort
 * order and view options across launches.
 */
package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.SearchView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FileSelectorBinding
import app.editor.AscendingNameComparator
import app.editor.ConnectorStruct
import app.editor.DescendingNameComparator
import app.editor.DirectoryEntryComparator
import app.editor.FileDateComparator
import app.editor.FileListAdapter
import app.editor.FileSelectorActionHandler
import app.editor.FileSelectorActions
import app.editor.FileSelectorClickListener
import app.editor.FileSelectorComparator
import app.editor.FileSelectorRefreshTask
import app.editor.FileSelectorSetupTask
import app.editor.FileSelectorSuspendLambda
import app.editor.FileSortComparator
import app.editor.KeyClickListener
import app.editor.RecentFileEntry
import app.editor.SearchQueryListener
import app.editor.ServiceFactoryLambda
import app.editor.ShowSnackbarCoroutine
import app.editor.StorageLoginChecker
import app.editor.TextPositions
import java.io.File
import java.text.DateFormat
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jota.plus.R
import kotlinx.coroutines.launch

/**
 * The file selector screen, started by PickerContract modes 4 (MODE "OPEN"), 12 ("SAVE") and
 * 9 ("DIR") with INIPATH (a folder; in SAVE mode the file to save), CHARSET and LINEBREAK. It
 * returns FILEPATH + CHARSET (OPEN), FILEPATH + CHARSET + LINEBREAK (SAVE) or DIRPATH (DIR).
 * The folder list, its name filter and sort order, the side menu (storages, bookmarks, sort,
 * view options) and the deletion of files are handled by the app.editor FileSelector* helpers.
 */
class FileSelectorActivity : JotaActivity() {
    lateinit var binding: FileSelectorBinding
    /**
     * Each lazy service is made on first use by ServiceFactoryLambda with its kind number, then
     * cast to the type the property needs; an object of another type throws ClassCastException.
     */
    val fileManager: FileManager by lazy { ServiceFactoryLambda(this, 1)() as FileManager }
    /** The editor's "history" prefs (path -> "start,end,time"), read by RecentFileEntry. */
    val historyPrefs: SharedPreferences by lazy { ServiceFactoryLambda(this, 2)() as SharedPreferences }
    /**
     * Set from the MODE extra; OPEN when the extra is absent.
     */
    var mode: String = "OPEN"
    /**
     * Kept without a trailing "/", except at a root, in the form trimFolder gives.
     */
    var currentPath: String = "/"

    val preferences: SharedPreferences by lazy { getSharedPreferences("fileselector", MODE_PRIVATE) }
    /** Folders kept in the side menu, stored under "bookmarks" one per line. */
    val bookmarks = ArrayList<String>()
    /** The storages (TextPositions' tables): local storage first, then the connector apps. */
    var connectors: Array<ConnectorStruct> = arrayOf()
    /** The side menu row naming the current storage. */
    val storageNameView: TextView? get() = if (this::binding.isInitialized) binding.sideMenu.findViewById(R.id.sidemenu_connector) else null
    /**
     * View options restored from the prefs "backup", "hidden" and "onlytext"; the side menu shows
     * them as checkboxes.
     */
    var showBackup = false
    var showHidden = false
    var textOnly = false
    /** 0/1 name up/down, 2/3 date new/old first, 4/5 size large/small first (pref "sort"). */
    var sortOrder = 0
    /**
     * True only in OPEN mode.
     */
    val useExtensionFilter: Boolean get() = mode == "OPEN"
    val mimeTypeMap: MimeTypeMap get() = MimeTypeMap.getSingleton()
    val dateFormat: DateFormat by lazy { ServiceFactoryLambda(this, 0)() as DateFormat }
    val timeFormat: DateFormat by lazy { ServiceFactoryLambda(this, 4)() as DateFormat }
    /** The entries of the current folder: ".." and sub-folders end with "/". */
    @Volatile
    var files: List<RecentFileEntry> = emptyList()
    /**
     * Set in onCreate before any load starts.
     */
    lateinit var recyclerAdapter: FileListAdapter
    val searchView: SearchView? get() = if (this::binding.isInitialized) binding.searchView else null
    val actions by lazy { FileSelectorActions(this) }

    /** The charset spinner's values, by position (it shows R.array.label_charset). */
    private val charsets by lazy { resources.getStringArray(R.array.value_charset) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mode = intent.getStringExtra("MODE") ?: "OPEN"
        // The saved text is split on "\n" and blank lines are dropped, so a saved empty list reads
        // back as no bookmarks.
        preferences.getString("bookmarks", null)?.split("\n")?.filter { it.isNotEmpty() }?.let { bookmarks.addAll(it) }
        showBackup = preferences.getBoolean("backup", false)
        showHidden = preferences.getBoolean("hidden", false)
        textOnly = preferences.getBoolean("onlytext", false)
        sortOrder = preferences.getInt("sort", 0)
        // The six TextPositions tables are read in parallel by index, so each must be at least as
        // long as storageKeys.
        connectors = Array(TextPositions.storageKeys.size) {
            ConnectorStruct(TextPositions.storageKeys[it], TextPositions.storagePackages[it], getString(TextPositions.storageNameIds[it]),
                TextPositions.storageMarketUrls[it], TextPositions.storageSignupUrls[it], TextPositions.storageIconIds[it])
        }
        // Local storage is always there
        connectors[0].installed = true
        connectors[0].loggedIn = true

        binding = FileSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Any mode other than SAVE or DIR gets the OPEN title.
        setTitle(when (mode) { "SAVE" -> R.string.fs_title_save; "DIR" -> R.string.fs_title_dir; else -> R.string.fs_title_open })

        var start = intent.getStringExtra("INIPATH")
        // Without INIPATH the list starts at the root that getRootPath gives for the empty prefix.
        if (start.isNullOrEmpty()) start = FileManager.getRootPath("")
        if (mode == "SAVE") {
            // INIPATH names the file to save: start in its folder with its name filled in
            val parent = FileManager.getParentPath(start)
            // When INIPATH is a folder, it stays the start and no name is filled in.
            // stripRootPrefix turns the path into one that File can check.
            if (parent != null && !File(fileManager.stripRootPrefix(start)).isDirectory) {
                // Works whether or not parent ends with "/": for "/sdcard/Notes/a.txt" with parent
                // "/sdcard/Notes", the cut gives "/a.txt", which is trimmed to "a.txt".
                binding.editFilename.setText(start.substring(parent.length).trimStart('/'))
                start = parent
            }
        }
        // trimFolder turns "/sdcard/Notes/" into "/sdcard/Notes" but leaves "/" (length 1) and
        // "SD:/" as they are, so only roots end with "/".
        currentPath = trimFolder(start)

        // The list shows the labels ("Auto" for the empty value); the values are what is returned
        binding.spinnerCharset.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.label_charset))
        // An unknown or missing charset gives -1 and leaves the spinner on its first entry.
        val index = charsets.indexOf(intent.getStringExtra("CHARSET") ?: "")
        if (index >= 0) binding.spinnerCharset.setSelection(index)

        // The name field shows only in SAVE mode, and the charset spinner in every mode except
        // DIR.
        binding.editFilename.visibility = if (mode == "SAVE") View.VISIBLE else View.GONE
        binding.spinnerCharset.visibility = if (mode == "DIR") View.GONE else View.VISIBLE
        // OPEN returns a tapped file; OK returns the typed name (SAVE) or the folder (DIR)
        binding.okButton.visibility = if (mode == "OPEN") View.GONE else View.VISIBLE
        binding.okButton.setOnClickListener(FileSelectorClickListener(this, 0))
        binding.cancelButton.setOnClickListener(FileSelectorClickListener(this, 1))
        binding.editFilename.setOnKeyListener(KeyClickListener(this, 0))
        binding.editFilename.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Checks the OK button again after every edit of the name.
            override fun afterTextChanged(s: Editable?) = updateOkButton()
        })
        // Run once now, because the watcher fires only on later edits; in SAVE mode without a file
        // name, OK starts disabled.
        updateOkButton()
        binding.menuButton.setOnClickListener { binding.drawer.openDrawer(GravityCompat.START) }

        val listener = FileSelectorActionHandler(this, 0)
        // Row taps and long presses go to the same FileSelectorActionHandler, with the entry name
        // and whether it was a long press.
        recyclerAdapter = FileListAdapter(this, this) { name, longPress -> listener(name, longPress) }
        // The rows are inflated without a parent: give them the list's full width
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun generateDefaultLayoutParams() =
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        binding.recyclerView.adapter = recyclerAdapter
        // Text typed into the search view goes to SearchQueryListener.
        binding.searchView.setOnQueryTextListener(SearchQueryListener(this))

        // The side menu is set up before the first load starts.
        binding.sideMenu.setup(this)
        refreshList()
    }

    /**
     * Checks the login states again on every return to the screen. The check runs on
     * lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    override fun onResume() {
        super.onResume()
        // Storage apps may have been installed, logged in or out meanwhile
        lifecycleScope.launch { StorageLoginChecker(this@FileSelectorActivity, packageManager)() }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes an open side menu; only a second press leaves the screen.
        if (binding.drawer.isDrawerOpen(GravityCompat.START)) closeDrawer() else super.onBackPressed()
    }

    private fun updateOkButton() {
        // Only SAVE mode needs a file name; OPEN and DIR leave OK enabled.
        binding.okButton.isEnabled = mode != "SAVE" || binding.editFilename.text.isNotEmpty()
    }

    /** Drops a trailing "/" except from a root ("/" or "prefix:/"). */
    private fun trimFolder(path: String): String =
        if (path.length > 1 && path.endsWith("/") && !path.endsWith(":/")) path.substring(0, path.length - 1) else path

    /** False in a root folder, where the list has no "..". */
    fun hasParentFolder(): Boolean = currentPath.contains('/') && currentPath != "/" && !currentPath.endsWith(":/")

    /** The full path of an entry of the current folder, as OPEN returns it. */
    fun pathOf(name: String): String = if (currentPath.endsWith("/")) currentPath + name else "$currentPath/$name"

    /** The connector apps (all storages but the local one). */
    fun getRemoteApps(): List<ConnectorStruct> = connectors.drop(1)

    /** The side menu shows the storages' new login states. */
    fun updateConnectors() = binding.sideMenu.update(this)

    /** Folders first, then by the chosen order. */
    fun comparator(): Comparator<Any> = when (sortOrder) {
        // sortOrder 0, and any value outside 1 to 5 such as a stored 9, falls to the ascending
        // name comparator in the else arm.
        1 -> DescendingNameComparator(false)
        2 -> FileDateComparator()
        3 -> FileSelectorComparator()
        4 -> DirectoryEntryComparator()
        5 -> FileSortComparator()
        else -> AscendingNameComparator(true)
    }

    fun changeDirectory(path: String) {
        // Only records the path; the list shows it after refreshList.
        currentPath = path
    }

    /** Reads the current folder again (in the background) and shows it. */
    fun refreshList() {
        // Runs on lifecycleScope, so it stops with the activity; FileSelectorSuspendLambda does
        // the work.
        lifecycleScope.launch { FileSelectorSuspendLambda(this@FileSelectorActivity)() }
    }

    /** Reads the folder on the IO dispatcher, then shows the path and the filtered entries. */
    suspend fun loadFiles() {
        // Setup runs before refresh, in this order; both receive the lifecycle scope to launch in.
        FileSelectorSetupTask(this)(lifecycleScope)
        FileSelectorRefreshTask(this)(lifecycleScope)
    }

    fun updateBookmarks() = binding.sideMenu.update(this)

    fun closeDrawer() = binding.drawer.closeDrawer(GravityCompat.START)

    /**
     * Passes mask 0 on to the static version.
     */
    fun showMessage(text: String?, resId: Int, success: Boolean) = showMessage(this, text, resId, success, 0)

    /** The current folder is a storage's root, "/" or "prefix:/" (as in "SD:/"): names join it without a "/". */
    val isVolumePath: Boolean get() = currentPath == "/" || currentPath.endsWith(":/")

    inner class StorageVolumes {
        // The root prefix of path, as fileManager reports it.
        fun labelOf(path: String): String = fileManager.getRootPrefix(path)
    }

    fun storageVolumes() = StorageVolumes()

    /** The overwrite was confirmed: save under the typed name. */
    fun confirmSave() {
        val result = Intent()
        // pathOf adds no "/" after a root: in "/sdcard" the name "a.txt" gives "/sdcard/a.txt",
        // and in "SD:/" it gives "SD:/a.txt".
        result.putExtra("FILEPATH", pathOf(binding.editFilename.text.toString()))
        // A position outside the value table, such as -1 when nothing is selected, returns the
        // empty charset.
        result.putExtra("CHARSET", charsets.getOrElse(binding.spinnerCharset.selectedItemPosition) { "" })
        // The line break passes through unchanged from the start intent, or -1 when it had none.
        result.putExtra("LINEBREAK", intent.getIntExtra("LINEBREAK", -1))
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun confirmDirectory() {
        // Returns the folder being shown, in trimFolder's form.
        setResult(Activity.RESULT_OK, Intent().putExtra("DIRPATH", currentPath))
        finish()
    }

    /**
     * connectorCount subtracts the local storage: four storage keys give three adapters.
     */
    companion object {
        /** How many storage adapters the side menu offers besides local storage. */
        @JvmStatic
        val connectorCount: Int get() = TextPositions.storageKeys.size - 1

        @JvmStatic
        fun saveBookmarks(activity: FileSelectorActivity) {
            // Joined with "\n", the form onCreate splits again. apply writes the preference in the
            // background.
            activity.preferences.edit().putString("bookmarks", activity.bookmarks.joinToString("\n")).apply()
        }

        /**
         * Side-menu items 0 to 2 sort by name, date and size; choosing the current one again
         * reverses the order.
         */
        @JvmStatic
        fun openSideMenuItem(activity: FileSelectorActivity, index: Int) {
            // sortOrder / 2 is the current kind and its low bit is the direction. From 2 (date,
            // newest first), choosing item 1 gives 2 xor 1 = 3, while choosing item 2 gives 4.
            activity.sortOrder = if (activity.sortOrder / 2 == index) activity.sortOrder xor 1 else index * 2
            // The new order is stored, the shown entries are filtered and sorted again, and the
            // menu is rebuilt so its arrow moves.
            activity.preferences.edit().putInt("sort", activity.sortOrder).apply()
            activity.recyclerAdapter.applyFilter()
            activity.updateBookmarks()
        }

        /** Shows [text] (or the string [resId]) in a green (success) or red snackbar above the bottom bar. */
        @JvmStatic
        fun showMessage(activity: FileSelectorActivity, text: String?, resId: Int, success: Boolean, mask: Int) {
            // The given text wins; resId is read only when text is null.
            val message = text ?: activity.getString(resId)
            if (success) {
                // The two branches differ only in their pair of colours.
                ShowSnackbarCoroutine(activity, message, activity, R.color.snackbar_color_text_positive, R.color.snackbar_color_bg_positive).run()
            } else {
                ShowSnackbarCoroutine(activity, message, activity, R.color.snackbar_color_text_negative, R.color.snackbar_color_bg_negative).run()
            }
        }
    }
}
