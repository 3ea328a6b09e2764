/*
 * Hosts the editor screen. onCreate reads the orientation setting and inflates the layout. It then
 * hands each view to the EditorFragment reached through notificationHelper and wires listeners to
 * that fragment. Finally it applies the settings and the starting intent, and launches checks and
 * cleanup in lifecycleScope. onResume and onPause mark the fragment as resumed or not; onResume
 * may recreate the activity or reload settings, and onPause saves the cursor and autosaves. The
 * options menu and the back key route into the fragment's dispatcher and dialogs.
 */
package jp.sysara.pandora.jotaplus

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.datastore.DispatchLambda
import app.editor.ClearTempFilesCoroutine
import app.rescue.CacheTrimmer
import app.editor.DelayedButtonShowTask
import app.editor.DriveConnectorCheck
import app.editor.EditorFragment
import app.editor.EditorTextWatcher
import app.editor.KeyClickListener
import app.editor.MainResultCallback
import app.editor.PlayServicesCheckTask
import app.editor.PreferenceChangeListener
import app.editor.SearchReplaceClickListener
import app.editor.SettingsTitleResolver
import app.editor.TabActionRunnable
import app.editor.FileSelectorActionHandler
import app.filepicker.contract.PickerContract
import jp.sysara.pandora.file.FileSizeContinuation
import tasks.FileTaskHost
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils.registerForResult
import license.PiracyCheckLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The editor screen. Its state and actions live in the EditorFragment; this activity gives it the
 * views of R.layout.main, its listeners, the activity-result launchers and the lifecycle calls.
 */
class Main : JotaActivity(), FileTaskHost {
    /**
     * Created on the first read of notificationHelper. Every method here goes through that one
     * object, so the views and flags set on it in onCreate are the ones onResume, onPause and the
     * menu see.
     */
    private val editorFragment = lazy(DispatchLambda(this, 7))
    val notificationHelper: EditorFragment get() = editorFragment.value as EditorFragment

    /**
     * Each launcher is a property kept for the activity's lifetime and reached by name on Main,
     * each with its own PickerContract number.
     */
    val intentLauncher = registerForResult(this, PickerContract(1))
    val createDocumentLauncher = registerForResult(this, PickerContract(2))
    val replaceLauncher = registerForResult(this, PickerContract(3))
    /**
     * Not a launcher of its own: plug-in requests share replaceLauncher's registration and
     * contract.
     */
    val pluginLauncher get() = replaceLauncher
    val openFileLauncher = registerForResult(this, PickerContract(4))
    val openDocumentLauncher = registerForResult(this, PickerContract(5))
    val treeLauncher = registerForResult(this, PickerContract(6))
    val phraseLauncher = registerForResult(this, PickerContract(7))
    val saveFileLauncher = registerForResult(this, PickerContract(12))
    val contractHost = registerForResult(this, PickerContract(13))

    val permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * registerForActivityResult has to run before the activity is STARTED, which a field
     * initialiser guarantees. The callback receives true when the permission was granted and
     * passes it to MainResultCallback kind 0.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { MainResultCallback(this, 0).onActivityResult(it) }
    val launchInput = Manifest.permission.POST_NOTIFICATIONS
    /**
     * Same as permissionLauncher, except that the granted flag goes to MainResultCallback kind 1.
     */
    val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { MainResultCallback(this, 1).onActivityResult(it) }

    /**
     * Read from the fragment on each access rather than cached, so it always follows the fileUtil
     * the fragment currently holds.
     */
    override val fileManager get() = notificationHelper.fileUtil

    // Held here because SharedPreferences keeps its listeners only weakly.
    private val preferenceListener by lazy { PreferenceChangeListener(notificationHelper) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // JotaActivity.onCreate sets the theme here, so it runs before any view of this screen is
        // inflated.
        super.onCreate(savedInstanceState)
        // The View settings' orientation ("auto" leaves it to the system)
        requestedOrientation = when (PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_ORIENTATION", "auto")) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        setContentView(R.layout.main)
        // The Toolbar exists only after setContentView; from here on supportActionBar, which
        // JotaActivity.setLogo uses, is this Toolbar.
        setSupportActionBar(findViewById<Toolbar>(R.id.actionbar))

        // The listOf below and the listener calls read these properties, so every assignment has
        // to come before them.
        val ef = notificationHelper
        ef.drawerLayout = findViewById(R.id.drawer_layout)
        ef.phraseListView = findViewById(R.id.sidemenu)
        ef.tabLayout = findViewById(R.id.tabs)
        ef.editorPager = findViewById(R.id.editor_pager)
        ef.toolbarBase = findViewById(R.id.toolbar_base)
        ef.toolbarLayout = findViewById(R.id.toolbar_layout)
        ef.actionButton1 = findViewById(R.id.fab1)
        ef.actionButton2 = findViewById(R.id.fab2)
        ef.searchLayout = findViewById(R.id.search_layout)
        ef.searchWord = findViewById(R.id.search_word)
        ef.forwardButton = findViewById(R.id.btn_forward)
        ef.backwardButton = findViewById(R.id.btn_backward)
        ef.replaceCheck = findViewById(R.id.btn_replace_check)
        ef.closeButton = findViewById(R.id.btn_close)
        ef.closeButton2 = findViewById(R.id.btn_close2)
        ef.replaceLayout = findViewById(R.id.replace_layout)
        ef.replaceWord = findViewById(R.id.replace_word)
        ef.replaceButton = findViewById(R.id.btn_replace)
        ef.replaceAllButton = findViewById(R.id.btn_replace_all)
        ef.bootSettings = ef.settingsRepository.loadBootSettings()

        // Search bar buttons, in SearchReplaceClickListener's kinds 1 (forward) to 7 (replace all).
        listOf(ef.forwardButton, ef.backwardButton, ef.replaceCheck, ef.closeButton, ef.closeButton2, ef.replaceButton, ef.replaceAllButton)
            .forEachIndexed { i, button -> button.setOnClickListener(SearchReplaceClickListener(ef, i + 1)) }
        ef.searchWord.setOnKeyListener(KeyClickListener(ef, 1))
        ef.searchWord.addTextChangedListener(EditorTextWatcher(ef, 1))
        // The handlers come from the fragment itself, so tab changes, phrase picks and pager
        // matches all act on the same fragment state.
        ef.tabLayout.addOnTabSelectedListener(ef.tabSelectionHandler)
        ef.phraseListView.mPhraseListListener = ef.editorListener
        // The drawer lists what was copied since the last look, as onResume does.
        ef.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                ef.clipboardHistory.captureClipboard()
                ef.phraseListView.setClipboardHistory(ef.clipboardHistory.loadClips())
            }
        })
        ef.editorPager.matchListener = ef.secondaryEditorListener
        // preferenceListener sets the busy and reloading flags that onResume checks.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener)

        // Settings are applied before handleIntent opens or creates a tab, and the permission
        // check follows both.
        ef.reloadSettings()
        handleIntent(intent)
        ef.checkPermissions()
        // Each task gets its own coroutine in lifecycleScope, so a task that suspends does not
        // hold up the others, and all are cancelled when the activity is destroyed.
        lifecycleScope.launch { DelayedButtonShowTask(ef).run(this) }
        lifecycleScope.launch { PlayServicesCheckTask(ef).run(this) }
        lifecycleScope.launch { DriveConnectorCheck(ef).execute() }
        lifecycleScope.launch { PiracyCheckLambda(this@Main).run() }
        // The two disk jobs run on Dispatchers.IO, which keeps file work off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { ClearTempFilesCoroutine().clearTempFiles() }
        lifecycleScope.launch(Dispatchers.IO) { CacheTrimmer(applicationContext).trim() }
    }

    override fun onResume() {
        super.onResume()
        val ef = notificationHelper
        // Set before anything else in onResume, and cleared first in onPause, so the fragment
        // knows whether the screen is in front.
        ef.resumed = true
        // THEME, KEY_ORIENTATION and KEY_AUTO_CAPITALIZE changed (PreferenceChangeListener): they take effect at creation
        if (ef.busy) {
            // Cleared before recreate; return skips the reload and file check for this instance,
            // since recreate builds a new one that runs onCreate and onResume again.
            ef.busy = false
            recreate()
            return
        }
        // Set by PreferenceChangeListener when a preference changed, e.g. on the settings screen.
        if (ef.reloading) {
            ef.reloadSettings()
        }
        // A file changed on disk while away: FileSelectorActionHandler kind 2 offers to reload it.
        if (ef.tabLayout.tabCount > 0) ef.editor.filename?.let { lifecycleScope.launch(block = FileSizeContinuation(this@Main, it) { path, time -> FileSelectorActionHandler(ef, 2)(path, time) }) }
        // Runs on every resume, so text copied in another app is already in the drawer list before
        // the drawer is opened.
        ef.clipboardHistory.captureClipboard()
        ef.phraseListView.setClipboardHistory(ef.clipboardHistory.loadClips())
    }

    override fun onPause() {
        super.onPause()
        val ef = notificationHelper
        ef.resumed = false
        // Both run on every pause, whether the activity is finishing or only covered, so the
        // cursor position and text are kept before the process may be ended.
        ef.saveCursorPosition()
        ef.autoSave()
    }

    // The options menu that MENU: opens: the commands titled by the file, edit and search menu
    // strings, then Settings. Each item runs its function key through the editor's one dispatcher,
    // except the two without a key (no colon), which open their dialogs.
    private val menuKeys = listOf("SAVE:", "SAVEAS:", "HISTORY:", "PROPERTY:", "CHARSET", "LINEBREAK", "OPENAPP:", "SHARE:", "JUMP:", "SEARCHAPP:", "PREFERENCES:", "QUIT:")

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // A key left out of the functions (OPENAPP: in limited mode) is left out here too.
        menuKeys.forEachIndexed { i, key ->
            val title = when (key) {
                "CHARSET" -> R.string.menu_file_charset
                "LINEBREAK" -> R.string.menu_file_linebreak
                else -> SettingsTitleResolver.getStringResId(key)
            }
            // The item id is the key's index plus one and the order is its index, so a skipped key
            // leaves a gap but never shifts the other ids. With OPENAPP: left out, SHARE: still
            // has id 8.
            if (title != -1) menu.add(Menu.NONE, i + 1, i, title)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids outside 1 to 12, such as the home button, fall through to the superclass; id 3 maps
        // back to HISTORY:.
        val key = menuKeys.getOrNull(item.itemId - 1) ?: return super.onOptionsItemSelected(item)
        // For function keys the dispatcher's own Boolean is returned, so a key it does not handle
        // reports false.
        when (key) {
            "CHARSET" -> notificationHelper.showCharsetDialog()
            "LINEBREAK" -> notificationHelper.showLinebreakDialog()
            else -> return notificationHelper.shortcutListener.onFunctionKey(key)
        }
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val ef = notificationHelper
        // Back closes the innermost layer first: the drawer, then the search bar, then the tab.
        // The search bar is closed through performClick, so SearchReplaceClickListener kind 4 runs
        // exactly as on a tap.
        if (ef.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            ef.closeDrawer()
        } else if (ef.searchLayout.visibility == View.VISIBLE) {
            ef.closeButton.performClick()
        } else {
            // Closes the current tab after the unsaved-changes question; the last tab finishes.
            ef.confirmUnsaved(TabActionRunnable(ef, 0))
        }
    }

    // A file named by the intent opens in a tab; shared text opens as a new document; otherwise
    // the first start gets one blank tab.
    private fun handleIntent(intent: Intent?) {
        val ef = notificationHelper
        // Each action fills at most one pending value; any other action, or a null intent, leaves
        // both as they were.
        when (intent?.action) {
            Intent.ACTION_VIEW, "jp.sysara.pandora.jota.OPEN" -> intent.data?.let { ef.pendingOpenPath = ef.uriToPath(it) }
            "jp.sysara.pandora.jota.OPEN_FILE" -> ef.pendingOpenPath = intent.getStringExtra("jp.sysara.pandora.jota.EXTRA_FILEPATH")
            Intent.ACTION_SEND -> ef.pendingText = intent.getStringExtra(Intent.EXTRA_TEXT)
        }
        // A pending path wins over pending text. A blank tab is added only when nothing is pending
        // and no tab is open, so a later intent never adds an empty tab beside existing ones.
        if (ef.pendingOpenPath != null) {
            ef.openPendingFile()
        } else if (ef.pendingText != null) {
            ef.newDocument()
            // Cleared once used; otherwise the next handleIntent, for example from onNewIntent
            // with another action, would open the same text as a new document again.
            ef.pendingText = null
        } else if (ef.tabLayout.tabCount == 0) {
            ef.reopenEditor()
        }
    }
}
