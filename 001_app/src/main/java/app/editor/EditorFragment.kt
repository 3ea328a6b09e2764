/*
 * Runs the editor screen for the hosting Main activity. It keeps one EditText per tab in editors,
 * tracks the selected one in editor, and routes opening, saving, searching, sharing, dialogs and
 * the floating and toolbar buttons through that editor. reloadSettings loads settings from
 * SettingsRepository, builds the wallpaper bitmap and the toolbar, then pushes everything into
 * every tab's editor through applySettings. Tabs are created by addTab or reused by prepareEditor;
 * addTab appends a tab and its editor together, so tab position i matches editors[i], and
 * getEditorForTab relies on that. Loading, saving, tab switching and periodic saving run as
 * coroutines in the activity's lifecycleScope, and most dialogs report being shown through
 * onDialogShown and being closed through dialogDismissListener.
 */
package app.editor

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import app.filepicker.contract.CreateSafContractParams
import app.filepicker.contract.AppChooserContractParams
import app.filepicker.contract.OpenDocumentParams
import app.filepicker.contract.OpenFileContractParams
import app.filepicker.contract.MushroomContractParams
import app.filepicker.contract.SaveFileContractParams
import config.AppFlags
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.regex.Pattern
import jp.sysara.pandora.file.AutoSaveTask
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.file.TextLoader
import jp.sysara.pandora.file.SaveResultLambda
import jp.sysara.pandora.file.TextSaver
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.EditorPager
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.jotaplus.PhraseListView
import jp.sysara.pandora.text.EditText
import jp.sysara.pandora.text.EditorSelection
import jp.sysara.pandora.text.PositionDisplayMode
import jp.sysara.pandora.text.TextInputConfig
import jp.sysara.pandora.text.launchForResult
import jp.sysara.pandora.text.setupListDialog
import jump.JumpAction
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.search.HighlightSearch
import session.SessionState
import app.backup.AppSettings
import app.backup.BootSettings
import settings.SettingsRepository
import app.rescue.SparseCache
import tabs.TabSelectionHandler
import app.theme2.ThemeManager
import app.theme2.ThemePreviewDrawable
import app.storage.StorageManager2

/**
 * Takes the hosting Main activity, which supplies the context, lifecycle scope, result launchers
 * and views that every method below uses. Many helper fields further down receive this instance,
 * and several are built with an extra number passed to their constructor.
 */
class EditorFragment(
    val activity: Main,
) {
    /**
     * Holds the finished wallpaper that reloadSettings built, already cropped, scaled and tinted,
     * or null for none. applySettings hands it to each editor.
     */
    var wallpaperBitmap: Bitmap? = null
    /**
     * True only when the wallpaper came from a "res:" resource. It is passed on as each editor's
     * wallpaperFromResource.
     */
    var wallpaperFlag: Boolean = false
    lateinit var toolbarLayout: LinearLayout
    lateinit var toolbarBase: View
    lateinit var editorPager: EditorPager
    lateinit var tabLayout: TabLayout
    /**
     * Suggested name and initial text for the next new document. newDocument reads both but clears
     * only pendingFilename.
     */
    var pendingFilename: String? = null
    var pendingText: CharSequence? = null
    lateinit var phraseListView: PhraseListView
    lateinit var drawerLayout: DrawerLayout
    lateinit var actionButton1: FloatingActionButton
    lateinit var actionButton2: FloatingActionButton
    /**
     * Null until checkPermissions sets it to false. startFolderAccess dereferences it with !!, so
     * checkPermissions must run before startFolderAccess.
     */
    var ready: Boolean? = null
    var loadJob: Job? = null
    var autoSaveJob: Job? = null
    var resumed: Boolean = false
    /**
     * Editor of the selected tab. It is lateinit, so methods that can run before any tab exists
     * check this::editor.isInitialized first.
     */
    lateinit var editor: EditText
    lateinit var searchLayout: LinearLayout
    lateinit var searchWord: EditText
    lateinit var forwardButton: MaterialButton
    lateinit var backwardButton: MaterialButton
    lateinit var replaceCheck: Button
    lateinit var closeButton: MaterialButton
    lateinit var closeButton2: MaterialButton
    lateinit var replaceLayout: LinearLayout
    lateinit var replaceWord: EditText
    lateinit var replaceButton: Button
    lateinit var replaceAllButton: Button
    /**
     * File path and 1-based line queued for openPendingFile, which clears the path once the open
     * has started.
     */
    var pendingOpenPath: String? = null
    var pendingLine: Int = 0
    /**
     * Action that confirmUnsaved holds back while the save prompt is showing or a save is running.
     */
    var pendingAction: Runnable? = null
    /**
     * Cached search matches. While this is non-null, search only moves the selection.
     * prepareEditor, openFile and refreshTabTitles reset it to null, so the next search scans the
     * text again.
     */
    var searchResults: ArrayList<IntPair>? = null
    var started: Boolean = false
    lateinit var settings: AppSettings
    lateinit var bootSettings: BootSettings
    var pendingPrefix: String? = null
    /**
     * While true, refreshTabTitles returns at once without touching the tabs.
     */
    var snapshotActive: Boolean = false
    var reloading: Boolean = false
    var busy: Boolean = false
    var dialogShowing: Boolean = false
    var searchForward: Boolean = true

    val appContext: Context by lazy {
        activity.applicationContext
    }

    /**
     * Editors in tab order. addTab appends to this list and to the tab strip in the same call.
     */
    val editors = ArrayList<EditText>()

    val appInstance: AppInstance = AppInstance.instance

    val sessionState = SessionState()

    val fileUtil: FileManager by lazy { FileManager(activity) }

    /**
     * Attached to every editor that prepareEditor sets up.
     */
    val snapshotListener = SparseCache()

    val settingsRepository: SettingsRepository by lazy { SettingsRepository(activity) }

    val colorHelper: ThemeManager by lazy { ThemeManager(activity) }

    /**
     * Built on first use and given three EditorActionLambda fields that are declared further down.
     * The lazy delegate lets it refer to them, but it must not be read during construction before
     * those fields are initialised.
     */
    val recentFiles: RecentFiles by lazy { RecentFiles(activity, onDialogShown, onHistoryChanged, onSettingsChanged) }

    val clipboardHistory: ClipboardHistory by lazy { ClipboardHistory(activity) }

    val activityHelper = ReviewPrompter(activity)

    /**
     * Returned by getEditorForTab when the tab is null or its position has no editor, so callers
     * always get an EditText.
     */
    val dummyEditor: EditText by lazy { EditText(activity) }

    val fileOpenCallback = EditorLoadAction(this)
    val shortcutListener = ForwardKeyListener(this)
    val eventHandler = EditorEventHandler(this, 0)
    val openIntentRunnable = ViewFileIntentRunnable(this)
    val fallbackEventHandler = EditorEventHandler(this, 1)
    val editorListener = ReplaceAllCallback(this)
    val searchListener = KeywordSearchHandler(this)
    val editorCallback = EditorCallback(this)
    val functionClickListener = SearchReplaceClickListener(this, 0)
    val tabSelectionHandler = TabSelectionHandler(this)
    val secondaryEditorListener = ReplaceAllCallback(this)
    val onSettingsChanged = EditorActionLambda(this, 3)
    val dialogDismissListener = DismissCallback(this, 0)
    val onDialogShown = EditorActionLambda(this, 0)
    val onHistoryChanged = EditorActionLambda(this, 9)
    val editorObserver = EditorObserver(this)

    /**
     * Sends the query through the chooser contract, with ResultCallback kind 7 handling the
     * result. Any exception from the launch is swallowed, so nothing is shown to the user.
     */
    fun launchSearchIntent(searchParam: String) {
        val intent = Intent(Intent.ACTION_SEARCH)

        intent.putExtra(SearchManager.QUERY, searchParam)

        try {
            launchForResult(activity.intentLauncher, AppChooserContractParams(intent), ResultCallback(this, 7))
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Unlike launchSearchIntent, this starts the web search directly. If no activity handles it,
     * the exception is swallowed.
     */
    fun launchWebSearch(searchParam: String) {
        val intent = Intent(Intent.ACTION_WEB_SEARCH)

        intent.putExtra(SearchManager.QUERY, searchParam)

        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            // ignore
        }
    }

    // Nothing is shown when both positive and suppressPositive are set.
    fun showSnackbar(message: String? = null, resId: Int = 0, positive: Boolean = false, suppressPositive: Boolean = false) {
        var text = message
        if (text == null) {
            if (resId == 0) {
                return
            }
            text = activity.getString(resId)
        }
        // On large screens each line break becomes six spaces, so "Saved\nmemo" shows as "Saved
        // memo".
        if (activity.resources.getBoolean(R.bool.largeScreen)) {
            text = text!!.replace("\n", "      ")
        }
        if (!positive || !suppressPositive) {
            val (textColor, bgColor) = if (positive) {
                Pair(R.color.snackbar_color_text_positive, R.color.snackbar_color_bg_positive)
            } else {
                Pair(R.color.snackbar_color_text_negative, R.color.snackbar_color_bg_negative)
            }
            // Anchoring to snackbar_base places the snackbar above that view rather than at the
            // bottom edge of the screen.
            val snackbar = Snackbar.make(activity.findViewById<View>(R.id.snackbar_base), text, Snackbar.LENGTH_LONG)
            snackbar.setAnchorView(R.id.snackbar_base)
            snackbar.view.setBackgroundColor(activity.getColor(bgColor))
            snackbar.setTextColor(activity.getColor(textColor))
            snackbar.show()
        }
    }

    fun uriToPath(uri: Uri?): String {
        val patht = uri.toString()
            .replace("jotafile://", "")
            .replace("file://", "")
        val i = patht.indexOf('?')
        val path = if (i == -1) {
            patht
        } else {
            patht.substring(0, i)
        }
        return path
    }

    /**
     * Opens a blank document in a reused or new tab through prepareEditor, seeded with pendingText
     * and the candidate name pendingFilename. The file name itself stays null, so saving goes
     * through startFileSelectorForSave. The document starts as UTF-8 with line break index 1,
     * which saveFile writes as "\n".
     */
    fun newDocument() {
        try {
            prepareEditor(true)
            editor.setText(pendingText)
            editor.setFilename(null)
            editor.setCandidateFilename(pendingFilename)
            editor.charset = "utf-8"
            editor.linebreak = 1

            pendingFilename = null
            refreshTabTitles()
        } catch (e: TrialException) {
            showTrialError()
        }
    }

    /**
     * rational selects which of the two denial messages appears. The dialog can't be cancelled, so
     * it closes only through Close (DialogButtonHandler kind 7) or Retry (kind 8).
     */
    fun showPermissionDeniedDialog(rational: Boolean) {
        val builder = DialogBuilder(activity)
        builder.setOnDismissListener(dialogDismissListener)
        builder.setIcon(R.mipmap.icon)
        builder.setTitle(R.string.app_name)
        if (rational) {
            builder.setMessage(R.string.msg_folder_permission_denied_rational)
        } else {
            builder.setMessage(R.string.msg_folder_permission_denied)
        }
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.label_close, DialogButtonHandler(this, 7))
        builder.setNegativeButton(R.string.button_permission_retry, DialogButtonHandler(this, 8))
        builder.show()
        onDialogShown.invoke()
    }

    fun startFolderAccess() {
        // Runs StartupCoroutine on the IO dispatcher. checkPermissions calls this only after it
        // has set ready to false.
        activity.lifecycleScope.launch(Dispatchers.IO, block = { StartupCoroutine(this@EditorFragment).run() })
        ready!!
    }

    fun showFileProperties() {
        // Counts come from TextPositions.getLineInfo; when it returns null, the dialog shows an
        // empty message. The format receives characters, words, lines, paragraphs, the file name
        // ("" when untitled) and a "charset/line break" label. That label is the trimmed charset,
        // a slash, and the entry of R.array.LineBreak at editor.linebreak.
        val wcresult = TextPositions.getLineInfo(editor)
        var filename = editor.filename
        var ret = ""
        if (filename == null) {
            filename = ""
        }
        val context = activity
        val linebreakSt = context.resources.getStringArray(R.array.LineBreak)
        val charset = editor.charset.trim { it <= ' ' }
        val parm = charset + "/" + linebreakSt[editor.linebreak]
        if (wcresult != null) {
            val format = context.getString(R.string.result_word_count)
            ret = String.format(format, wcresult.characters, wcresult.words, wcresult.lines, wcresult.paragraphs, filename, parm)
        }
        val builder = DialogBuilder(context)
        builder.setOnDismissListener(dialogDismissListener)
        builder.setTitle(R.string.menu_file_property)
        builder.setMessage(ret)
        builder.setPositiveButton(R.string.label_ok, null)
        builder.show()
        onDialogShown.invoke()
    }

    fun showCharsetDialog() {
        // The editor's charset is marked "*" (DialogConfirmListener kind 3 strips it); Reload reads
        // the file again with the picked one, and OK keeps it for the next save.
        val encodings = activity.resources.getStringArray(R.array.value_charset).filter { it.isNotEmpty() }
            .map { if (it.equals(editor.charset, true)) "$it*" else it }.toTypedArray()
        val builder = DialogBuilder(activity)
        builder.setOnDismissListener(dialogDismissListener)
        builder.setTitle(R.string.menu_file_charset)
        // indexOfFirst gives -1 when the editor's charset is not in the list, and then no item
        // starts checked.
        builder.setSingleChoiceItems(encodings, encodings.indexOfFirst { it.endsWith("*") }, DialogConfirmListener(3, this, encodings))
        builder.setPositiveButton(R.string.confirmation_reload, DialogButtonHandler(this, 4))
        builder.setNegativeButton(R.string.label_ok, null)
        builder.show()
        onDialogShown.invoke()
    }

    fun showLinebreakDialog() {
        // The picked index of R.array.LineBreak is the line break that the next save writes.
        val builder = DialogBuilder(activity)
        builder.setOnDismissListener(dialogDismissListener)
        builder.setTitle(R.string.menu_file_linebreak)
        builder.setSingleChoiceItems(R.array.LineBreak, editor.linebreak, DialogButtonHandler(this, 3))
        builder.setPositiveButton(R.string.label_ok, null)
        builder.show()
        onDialogShown.invoke()
    }

    fun openPendingFile() {
        // Requires pendingOpenPath to be set. The file opens at pendingLine using the configured
        // open charset, which may be empty.
        val path = pendingOpenPath!!
        openFile(pendingLine, path, settings.openCharset)
        pendingOpenPath = null
    }

    fun checkPermissions() {
        // ready is reset before any permission flow starts. When
        // AppFlags.requiresNotificationPermission is set, only the notification branch runs and
        // storage is not checked here. The prompt is skipped when the "requested" flag in the
        // "notification" preferences is true, or when notifications are already enabled.
        ready = false
        if (AppFlags.requiresNotificationPermission) {
            val request = EditorActionLambda(this, 10)
            val notificationManager = activity.getSystemService(NotificationManager::class.java)
            val preferences = activity.getSharedPreferences("notification", Context.MODE_PRIVATE)
            if (!preferences.getBoolean("requested", false) && !notificationManager.areNotificationsEnabled()) {
                AlertDialog.Builder(activity).setTitle(R.string.app_name)
                    .setMessage(R.string.message_permission_postnotification)
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_ok, DialogConfirmListener(7, preferences, request))
                    .show()
            }
        } else if (!AppFlags.skipStorageCheck) {
            // With scoped storage, a folder URI already stored in the "storage" preferences lets
            // startup continue at once. Otherwise a non-cancellable dialog asks for a folder,
            // handled by DialogButtonHandler kind 9. Without scoped storage, the activity's
            // runtime permissions are requested instead.
            if (AppFlags.useScopedStorage) {
                val storeUriString = activity.getSharedPreferences("storage", Context.MODE_PRIVATE).getString("storage_uri", null)
                val storeUri = if (storeUriString != null) Uri.parse(storeUriString) else null
                if (storeUri != null) {
                    startFolderAccess()
                } else {
                    val builder = DialogBuilder(activity)
                    builder.setOnDismissListener(dialogDismissListener)
                    builder.setIcon(R.mipmap.icon)
                    builder.setTitle(R.string.app_name)
                    builder.setMessage(R.string.msg_request_folder_permission)
                    builder.setCancelable(false)
                    builder.setPositiveButton(R.string.label_ok, DialogButtonHandler(this, 9))
                    builder.show()
                }
            } else {
                activity.permissionLauncher.launch(activity.permissions)
            }
        }
    }

    fun saveWithSettings() {
        // Settings override the document's own format: an empty saveCharset keeps editor.charset,
        // and saveLinebreak -1 keeps editor.linebreak. For example, saveCharset "" with
        // saveLinebreak 2 saves in the editor's charset with "\r\n".
        val encoding = if (settings.saveCharset.isNotEmpty()) settings.saveCharset else editor.charset
        val linebreak = if (settings.saveLinebreak != -1) settings.saveLinebreak else editor.linebreak
        saveFile(linebreak, encoding)
    }

    /**
     * A named editor is saved in place. An untitled editor goes to the save-as picker instead, and
     * the linebreak and charset passed here are not used.
     */
    fun saveFile(linebreak: Int, charset: String) {
        val target = editor
        val filename = target.filename
        if (filename != null) {
            // The text is copied to a String before the coroutine starts, so later edits don't
            // change what gets written.
            val text = target.text.toString()

            // Maps the line break index: 0 writes CR, 2 writes CRLF, and any other value,
            // including the default 1, writes LF.
            val lineBreak = when (linebreak) {
                0 -> "\r"
                2 -> "\r\n"
                else -> "\n"
            }

            val writer = TextSaver(activity)

            val isUse = settings.createBackup

            // target and filename are captured now. If the user switches tabs before the save
            // finishes, the callback still refers to the editor that was saved.
            val onFileSave = SaveResultCallback(this, target, filename)

            activity.lifecycleScope.launch(
                block = { SaveResultLambda(writer, filename, charset, lineBreak, text, isUse, onFileSave)(this) }
            )
        } else {
            startFileSelectorForSave()
        }
    }

    fun startFileSelectorForSave() {
        // The proposed name is the editor's file name, else its candidate name, else one built
        // from the text below.
        var filename = editor.filename
        if (filename == null || filename.isEmpty()) {
            if (editor.candidateFilename != null) {
                filename = editor.candidateFilename
            }
        }
        if (filename == null || filename.isEmpty()) {
            // Builds defaultFolder + "/" + at most the first 20 characters of the text. Building
            // stops at the first control character, such as a newline, and drops characters that
            // are reserved in file names. For example, text "My: note\nmore" with folder "/sdcard"
            // and extension "txt" gives "/sdcard/My note.txt".
            val text = editor.text
            val length = min(text.length, 20)
            val head = text.subSequence(0, length)
            val sb: StringBuilder = StringBuilder()
            sb.insert(0, settings.defaultFolder)
            sb.append('/')
            var isTitleExist = false
            for (c in head) {
                if (c < ' ') break
                if (c == '\\')
                    continue
                if (c == '/')
                    continue
                if (c == ':')
                    continue
                if (c == '*')
                    continue
                if (c == '?')
                    continue
                if (c == '"')
                    continue
                if (c == '<')
                    continue
                if (c == '>')
                    continue
                sb.append(c)
                isTitleExist = true
            }
            // If no character survived, for example when the text is empty or starts with a
            // newline, the name becomes "untitled".
            if (!isTitleExist) {
                sb.append("untitled")
            }
            if (settings.defaultExtension.isNotEmpty()) {
                val ext = settings.defaultExtension.trim { it <= ' ' }
                // A dot is added only when missing, so "txt" and ".txt" both end in ".txt".
                if (!ext.startsWith(".")) {
                    sb.append(".")
                }
                sb.append(ext)
            }
            filename = sb.toString()
        }

        var path: String = filename!!
        // A content URI has no usable path, so only its display name is offered, placed under "/".
        if (path.startsWith("content:")) {
            path = "/" + editor.displayName
        }

        val useSystemFilePicker = settings.useSystemFilePicker
        // The system picker gets only the file name, with ResultCallback kind 5. The app's own
        // picker gets the full path plus the configured charset and line break, with null for each
        // one left at its default, and kind 6.
        if (useSystemFilePicker) {
            val name = File(path).name
            launchForResult(activity.createDocumentLauncher, CreateSafContractParams(name), ResultCallback(this, 5))
        } else {
            val charset: String? = if (settings.saveCharset.isNotEmpty()) {
                settings.saveCharset
            } else {
                null
            }
            var linebreak: Int? = null
            if (settings.saveLinebreak != -1) {
                linebreak = settings.saveLinebreak
            }
            launchForResult(activity.saveFileLauncher, SaveFileContractParams(path, charset, linebreak), ResultCallback(this, 6))
        }
    }

    fun saveCursorPosition() {
        // Stores "selectionStart,selectionEnd,timeMillis" under the file name in the recent-files
        // preferences, for example "12,15,<now>". It then runs the recent list's createAppShortcut
        // callback. Nothing happens before the first editor exists or for an untitled document.
        if (this::editor.isInitialized) {
            val recent = recentFiles
            val target = editor
            if (target.filename != null) {
                val selectionStart = target.selectionStart
                val selectionEnd = target.selectionEnd
                val prefsEditor = recent.prefs.edit()
                val filename = target.filename
                prefsEditor.putString(
                    filename,
                    String.format("%d,%d,%d", selectionStart, selectionEnd, System.currentTimeMillis())
                ).apply()
                recent.createAppShortcut.invoke()
            }
        }
    }

    fun toggleSearchBar() {
        // When the bar is hidden, this shows it, focuses the search field and pre-fills it from
        // the selection. When the bar is already visible, it clicks replaceCheck instead.
        if (searchLayout.visibility != View.VISIBLE) {
            searchLayout.visibility = View.VISIBLE
            replaceCheck.visibility = View.VISIBLE
            closeButton.visibility = View.VISIBLE
            closeButton2.visibility = View.GONE
            searchWord.requestFocus()
            EditorSelection.searchBarHidden = false

            val selectionStart = editor.selectionStart
            val selectionEnd = editor.selectionEnd
            val text = editor.text

            if (selectionStart != selectionEnd) {
                val size = min(selectionStart, selectionEnd)
                val size1 = max(selectionStart, selectionEnd)
                if (size1 - size < 256) {    // 長すぎるものはコンテンツ入れない
                    var selectedWord = text.subSequence(size, size1).toString()
                    // Char 10 is '\n'. Only the first line of the selection is kept, so a
                    // selection "foo\nbar" fills in "foo".
                    val indexOf = selectedWord.indexOf(10.toChar())
                    if (indexOf != -1) {
                        selectedWord = selectedWord.subSequence(0, indexOf).toString()
                    }
                    searchWord.setText(selectedWord)
                }
            }
        } else {
            replaceCheck.performClick()
        }
    }

    fun searchSelection() {
        val selectionStart = editor.selectionStart
        val selectionEnd = editor.selectionEnd

        val text = editor.text

        val context = activity

        // With a selection, its text goes out as a search intent, and a selection too big to copy
        // shows the overflow toast. Without a selection, a dialog asks for the word; its OK button
        // and its key listener both use kind 0 handlers on the same field.
        if (selectionStart != selectionEnd) {
            val size = min(selectionStart, selectionEnd)
            val size1 = max(selectionStart, selectionEnd)
            try {
                launchSearchIntent(text.subSequence(size, size1).toString())
            } catch (e: OutOfMemoryError) {
                Toast.makeText(
                    context, R.string.toast_overflow_of_limit, Toast.LENGTH_LONG
                ).show()
                return
            }
        } else {
            val dlgview = View.inflate(context, R.layout.input_search_word, null)

            val edittext = dlgview.findViewById<android.widget.EditText>(R.id.search_word)

            val builder = DialogBuilder(context)
            builder.setOnDismissListener(dialogDismissListener)
            builder.setTitle(context.getString(R.string.menu_search_byintent))
            builder.setCancelable(true)
            builder.setPositiveButton(context.getString(R.string.label_ok), InputDialogClickListener(edittext, this, 0))
            builder.setView(dlgview)
            val dlg = builder.create()
            edittext.setOnKeyListener(InputKeyListener(edittext, dlg, this, 0))
            dlg.show()
            onDialogShown.invoke()
        }
    }

    fun selectTab(tab: TabLayout.Tab?) {
        // A null tab is ignored. Otherwise the selection runs as SelectTabCoroutine in the
        // activity's lifecycle scope.
        if (tab != null) {
            activity.lifecycleScope.launch(block = { SelectTabCoroutine(this@EditorFragment, tab).run() })
        }
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val text = editor.text
        var selectionStart = editor.selectionStart
        var selectionEnd = editor.selectionEnd

        val context = activity
        val selected: String?

        if (selectionStart != selectionEnd) {
            if (selectionEnd < selectionStart) {
                val tmp = selectionEnd
                selectionEnd = selectionStart
                selectionStart = tmp
            }
            try {
                selected = text.subSequence(selectionStart, selectionEnd).toString()
            } catch (e: OutOfMemoryError) {
                Toast.makeText(
                    context,
                    R.string.toast_overflow_of_limit, Toast.LENGTH_LONG
                ).show()
                return
            }
        } else {
            selected = null
        }

        // ACTION_SEND falls back to the whole text when nothing is selected. ACTION_SEARCH needs a
        // selection and does nothing without one.
        if (intent.action == Intent.ACTION_SEND) {
            if (selected != null) {
                intent.putExtra(Intent.EXTRA_TEXT, selected)
            } else {
                try {
                    intent.putExtra(Intent.EXTRA_TEXT, text.toString())
                } catch (e: OutOfMemoryError) {
                    Toast.makeText(
                        context,
                        R.string.toast_overflow_of_limit, Toast.LENGTH_LONG
                    ).show()
                    return
                }
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // ignore
            }
        } else if (intent.action == Intent.ACTION_SEARCH) {
            if (selected == null) {
                return
            }
            intent.putExtra(SearchManager.QUERY, selected)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // ignore
            }
        } else if (intent.action == "com.adamrocker.android.simeji.ACTION_INTERCEPT") {
            // The intercept action always launches, with "" when nothing is selected. Its result
            // comes back through ResultCallback kind 8.
            val selectedStr = selected ?: ""
            launchForResult(activity.pluginLauncher, MushroomContractParams(selectedStr, intent.component), ResultCallback(this, 8))
        } else if (intent.action == Intent.ACTION_VIEW) {
            // ACTION_VIEW is ignored when AppFlags.isGooglePlay is set. Otherwise the intent is
            // kept in openIntentRunnable and run through confirmUnsaved, which may ask to save
            // first.
            if (AppFlags.isGooglePlay) {
                return
            }
            if (editor.filename == null && !editor.isChanged()) {
                return
            }
            openIntentRunnable.intent = intent
            confirmUnsaved(openIntentRunnable)
        }
    }

    fun setFabFunction(button: FloatingActionButton, icon: String?) {
        // A null or unrecognised function key hides the button. Otherwise the key is kept as the
        // button's tag, and the button gets the click listener that the toolbar buttons also use.
        if (icon == null) {
            button.hide()
            return
        }

        ThemeManager(activity)

        val res = when (icon) {
            "SHOWIME:"      -> R.drawable.ic_baseline_keyboard_24
            "OPEN:"         -> R.drawable.ic_baseline_folder_24
            "SHARE:"        -> R.drawable.ic_baseline_share_24
            "COPY:"         -> R.drawable.ic_baseline_content_copy_24
            "CUT:"          -> R.drawable.ic_baseline_content_cut_24
            "PASTE:"        -> R.drawable.ic_baseline_content_paste_24
            "DIRECTINTENT:" -> R.drawable.ic_baseline_web_asset_24
            "UNDO:"         -> R.drawable.ic_baseline_undo_24
            "SAVE:"         -> R.drawable.ic_baseline_save_24
            "HISTORY:"      -> R.drawable.ic_baseline_history_24
            else            -> 0
        }

        if (res == 0) {
            button.hide()
            return
        }

        button.show()

        button.setImageResource(res)
        button.tag = icon
        button.setOnClickListener(functionClickListener)
    }

    fun prepareFabMode(uiMode: String) {

        // uiMode must be "EDITOR", "STARTUP" or "VIEWER", and FabUtil must have an entry with the
        // configured id for that mode; otherwise an Error is thrown. When the editor can undo,
        // each button takes the entry's undo variant. For example, in EDITOR mode with undo
        // history, button 1 gets firstUndo and button 2 gets secondUndo.
        val fabName = when (uiMode) {
            "EDITOR"  -> settings.fabEditor
            "STARTUP" -> settings.fabStartup
            "VIEWER"  -> settings.fabViewer
            else      -> throw Error("INVALID FAB MODE!!")
        }

        val isEnabledUndo = editor.canUndo()

        val button1 = actionButton1
        val function01 = FabUtil.getEntries(uiMode).find {
            it.id == fabName
        } ?: throw Error("fabUtil Invalid getFirst!")

        setFabFunction(button1, if (isEnabledUndo) function01.firstUndo else function01.first)

        val button2 = actionButton2
        val function23 = FabUtil.getEntries(uiMode).find {
            it.id == fabName
        } ?: throw Error("fabUtil Invalid getSecond!")

        setFabFunction(button2, if (isEnabledUndo) function23.secondUndo else function23.second)
    }

    fun shareText() {
        // Shares the selection as plain text, or the whole text when nothing is selected. If
        // either copy runs out of memory, the overflow toast appears and nothing is sent.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"

        var selectedText: String? = null
        val selectionStart = editor.selectionStart
        val selectionEnd = editor.selectionEnd
        val text = editor.text

        val context = activity

        if (selectionStart != selectionEnd) {
            val size = min(selectionStart, selectionEnd)
            val size1 = max(selectionStart, selectionEnd)
            try {
                selectedText = text.subSequence(size, size1).toString()
            } catch (e: OutOfMemoryError) {
                Toast.makeText(
                    context, R.string.toast_overflow_of_limit, Toast.LENGTH_LONG
                ).show()
                return
            }

        }

        if (selectedText == null) {
            try {
                selectedText = text.toString()
            } catch (e: OutOfMemoryError) {
                Toast.makeText(
                    context, R.string.toast_overflow_of_limit, Toast.LENGTH_LONG
                ).show()
                return
            }

        }

        if (selectedText != null) {
            intent.putExtra(Intent.EXTRA_TEXT, selectedText)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // ignore
            }

        }
    }

    fun showHistory() {
        // Lists recent files by display name. Entries the history drops are also removed from the
        // recent-files preferences, and each removal runs createAppShortcut once. A long press
        // removes an item through RemoveHistoryItemAction. A tap goes through
        // PhraseItemClickLambda to ResultCallback kind 9.
        val recent = recentFiles
        val clicked = ResultCallback(this, 9)
        val context = recent.activity
        val fileManager = FileManager(context)
        val files = recent.getRecentFiles().requireNoNulls()
        val items = ArrayList<UrlItem>()
        val removed = ArrayList<String>()
        for (i in files.indices) {
            val displayName = fileManager.getDisplayName(files[i])
            val filename = files[i]
            val item = UrlItem(displayName, filename)
            // Entries whose display name is "----" no longer resolve and are dropped from the history.
            if (displayName == "----") {
                removed.add(filename)
            } else {
                items.add(item)
            }
        }
        for (filename in removed) {
            recent.prefs.edit().remove(filename).apply()
            recent.createAppShortcut.invoke()
        }
        val adapter = TextRowAdapter(items, 1)
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setOnDismissListener(DismissCallback(recent, 1))
        builder.setTitle(R.string.history)
        setupListDialog(builder, context.layoutInflater, adapter)
        val dialog = builder.create()
        adapter.onItemLongClick = RemoveHistoryItemAction(recent, items, dialog)
        adapter.onItemClick = PhraseItemClickLambda(1, clicked, dialog)
        dialog.show()
        recent.clearFocus.invoke()
    }

    fun showTrialError() {
        // The positive button goes to DialogButtonHandler kind 5 and the negative button to kind
        // 6.
        val builder = DialogBuilder(activity)
        builder.setOnDismissListener(dialogDismissListener)
        builder.setTitle(R.string.confirmation)
        builder.setMessage(R.string.message_trial_error_files)
        builder.setPositiveButton(R.string.label_purchase_pro, DialogButtonHandler(this, 5))
        builder.setNegativeButton(R.string.label_get_free, DialogButtonHandler(this, 6))
        builder.show()
        onDialogShown.invoke()
    }

    fun toggleDrawer() {

        // Opening the drawer needs an editor. It first dismisses the editor's popups, moves focus
        // to the phrase list and hides the soft keyboard of whichever view has focus. When the
        // drawer is already open, closeDrawer runs instead.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (this::editor.isInitialized) {
                editor.dismissPopups()
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START)
                    phraseListView.requestFocus()
                }

                val focused = activity.currentFocus
                if (focused != null) {
                    val token = focused.windowToken
                    val im = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    im.hideSoftInputFromWindow(token, 0)
                }
            }
        } else {
            closeDrawer()
        }
    }

    fun applySettings(edittext: EditText) {

        // Copies the current settings into one editor; reloadSettings calls it for every tab and
        // addTab calls it for each new one. It reads wallpaperBitmap, so the wallpaper must be
        // rebuilt before this runs for a change to show.
        val conf = activity.resources.configuration
        val smallLayout = (conf.orientation != Configuration.ORIENTATION_PORTRAIT)

        edittext.setAutoCapitalize(bootSettings.autoCapitalize)
        edittext.setNameDirectIntent(settings.directIntentName)
        edittext.setTypeface(settings.typeface)
        edittext.setTextSize(settings.fontSize)
        edittext.setLineNumberTextSize(settings.lineNumberTextSize)
        // Each IME option adds its own bit: both on gives 16 or 32 = 48, suggestions alone give
        // 16, and neither gives 0.
        edittext.extraInputFlags = (if (settings.imeSuggestion) 16 else 0) or
                (if (settings.imeFullscreen) 32 else 0)
        edittext.inputFlagsMask = 28672
        TextInputConfig.inputFlagsMask = 28672
        edittext.setHorizontallyScrolling(!settings.wordWrap)

        if (ThemeManager(activity).isLightTheme()) {
            edittext.setBackgroundResource(R.drawable.background_light)
            edittext.setTextColor(settings.textColorLight)
            edittext.setHighlightColor(settings.highlightColorLight)
            edittext.setUnderlineColor(settings.underlineColorLight)
        } else {
            edittext.setBackgroundResource(R.drawable.background_dark)
            edittext.setTextColor(settings.textColorDark)
            edittext.setHighlightColor(settings.highlightColorDark)
            edittext.setUnderlineColor(settings.underlineColorDark)
        }

        val bitmap = wallpaperBitmap
        // With a wallpaper, the background drawable is removed so it doesn't cover the bitmap.
        // Without one, the themed background set above stays.
        if (bitmap != null) {
            edittext.wallpaper = bitmap
            edittext.wallpaperFromResource = wallpaperFlag
            edittext.setBackgroundDrawable(null)
        } else {
            edittext.wallpaper = null
            edittext.wallpaperFromResource = false
        }

        edittext.setShowUnderline(settings.showUnderline)
        edittext.setShortcutSettings(settings.shortcutSettings)
        edittext.setUseVolumeKey(settings.useVolumeKey)
        // Wrap settings follow orientation, and any orientation other than portrait uses the
        // landscape values.
        if (smallLayout) {
            edittext.wrapUnit = settings.wrapUnitLandscape
            edittext.wrapWidth = settings.wrapWidthLandscape
        } else {
            edittext.wrapUnit = settings.wrapUnitPortrait
            edittext.wrapWidth = settings.wrapWidthPortrait
        }
        edittext.tabWidthUnit = settings.tabWidthUnit
        edittext.tabWidth = settings.tabWidth
        edittext.setShowLineNumbers(settings.showLineNumbers)
        edittext.setAutoIndent(settings.autoIndent)
        edittext.setShiftLock(settings.shiftLock)
        // lineSpacing is a percentage added to normal spacing, so 20 gives (20 + 100) / 100 = 1.2.
        edittext.lineSpacingMultiplier = (settings.lineSpacing + 100.0f) / 100.0f
        edittext.lineSpacingExtra = 0f
        // Only an editor that already has a layout is rebuilt and redrawn here.
        if (edittext.textLayout != null) {
            edittext.rebuildLayout()
            edittext.requestLayout()
            edittext.invalidate()
        }
        edittext.setShowTab(settings.showTab)
        edittext.setNavigationDevice(activity.resources.configuration.navigation != Configuration.NAVIGATION_NONAV)
        edittext.setDontUseSoftkeyWithHardkey(false)
        edittext.compatMode = settings.compatMode
        edittext.setForceScroll(settings.forceScroll)
        edittext.setCtrlPreIme(settings.ctrlPreIme)
        edittext.setLogicalLineNumber(settings.logicalLineNumber)
        edittext.setEnableSwitchTabByFlick(settings.switchTabByFlick)

        edittext.keywordHighlightSet.keywordsEnabled = settings.highlightKeywords
        edittext.keywordHighlightSet.extraEnabled = settings.highlightExtra
        edittext.setRubyMode(settings.rubyMode)
        edittext.autoCloseBrackets = settings.autoCloseBrackets
        edittext.showFullWidthSpace = settings.showFullWidthSpace
        // "rowcolumn" shows row and column. Any other mode, including "number", shows a character
        // count. With showPosition off, no position is shown.
        val positionMode = if (settings.showPosition) {
            when (settings.positionMode) {
                "rowcolumn" -> PositionDisplayMode.ROW_COLUMN
                "number" -> PositionDisplayMode.NUMBER_OF_CHARACTERS
                else -> PositionDisplayMode.NUMBER_OF_CHARACTERS
            }
        } else {
            PositionDisplayMode.NONE
        }
        edittext.setStatusBar(
            settings.statusShowFilename,
            settings.statusShowCharset,
            settings.statusShowLinebreak,
            settings.statusShowInsertMode,
            settings.statusShowSelection,
            settings.statusShowClock,
            settings.statusShowBattery,
            positionMode
        )

        edittext.setDontMoveOffScreenCursor(settings.dontMoveOffScreenCursor)
        edittext.firstCounterShown = settings.showWordCounter
        edittext.secondCounterShown = settings.showLineCounter
        edittext.thirdCounterShown = settings.showCharacterCounter
        // Counters go to the bottom only when the location is exactly "bottom".
        edittext.countersAtBottom = settings.counterLocation == "bottom"

        edittext.invalidate()
    }

    fun reloadSettings() {
        // settings is replaced first because every later step reads it. The steps then rebuild the
        // wallpaper, the toolbar and the FAB state, and finally reapply everything to each tab.
        reloading = false
        val loaded = settingsRepository.load()
        settings = loaded

        val editorFlag = (if (loaded.imeSuggestion) 16 else 0) or
                (if (loaded.imeFullscreen) 32 else 0)

        searchWord.extraInputFlags = editorFlag
        searchWord.inputFlagsMask = 28672
        TextInputConfig.inputFlagsMask = 28672
        replaceWord.extraInputFlags = editorFlag
        replaceWord.inputFlagsMask = 28672
        TextInputConfig.inputFlagsMask = 28672

        val conf = activity.resources.configuration
        val smallLayout = (conf.orientation != Configuration.ORIENTATION_PORTRAIT)

        // As in applySettings, any orientation other than portrait counts as landscape.
        val wallpaper = if (smallLayout) {
            settings.wallpaperLandscape
        } else {
            settings.wallpaperPortrait
        }

        // A transparency value that doesn't parse as an integer falls back to 30.
        val alpha: Int = try {
            Integer.parseInt(settings.wallpaperTransparency)
        } catch (e: Exception) {
            30
        }

        val helper = WindowSizeHelper(activity)

        val pairResult: Pair<Bitmap?, Boolean>
        if (wallpaper.isEmpty()) {                     // 背景無効
            pairResult = Pair(null, false)
        } else {
            // Turns transparency into the alpha byte of the tint colour. Transparency 30 gives
            // (100 - 30) * 255 / 100 = 178, shifted into the top 8 bits.
            val overlay = (100 - alpha) * 255 / 100 shl 24

            var bitmap: Bitmap?
            val background: Drawable?

            if (wallpaper.startsWith("res:")) {
                val resourceId = helper.settingsRepository.getDrawableId(wallpaper.substring(4))
                bitmap = BitmapFactory.decodeResource(activity.resources, resourceId)
                background = null
            } else if (wallpaper.startsWith("res2:") || wallpaper.startsWith("res3:")) {
                val resourceId = helper.settingsRepository.getDrawableId(wallpaper.substring(5) + "_fg")
                val bg = helper.settingsRepository.getDrawableId(wallpaper.substring(5) + "_bg")
                bitmap = BitmapFactory.decodeResource(activity.resources, resourceId)
                background = ResourcesCompat.getDrawable(activity.resources, bg, null)
            } else {
                if (wallpaper.startsWith("port:")) {
                    // A missing or unreadable portrait file leaves bitmap null, so no wallpaper is
                    // shown.
                    bitmap = try {
                        activity.openFileInput("portrait_wallpaper").use { BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        null
                    }
                } else if (!wallpaper.startsWith("land:")) {
                    // A wallpaper file is only used by the purchased version or within the trial period.
                    val purchased = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
                    val trialStart = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0L)
                    val now = System.currentTimeMillis()
                    val salt = WindowSizeHelper.salt
                    // The file is decoded only when check ends up as salt + 8. That happens when
                    // "p" holds a value other than Long.MAX_VALUE, or when now is after "r" and
                    // less than 1,800,000 ms later.
                    val check = if (purchased == Long.MAX_VALUE && (trialStart >= now || now >= trialStart + 1800000L)) {
                        salt
                    } else {
                        salt + 8
                    }
                    bitmap = if (check == salt + 8) {
                        BitmapFactory.decodeFile(wallpaper)
                    } else {
                        null
                    }
                } else {
                    // A missing landscape file leaves bitmap null, so no wallpaper is shown.
                    bitmap = try {
                        activity.openFileInput("landscape_wallpaper").use { BitmapFactory.decodeStream(it) }
                    } catch (e: FileNotFoundException) {
                        null
                    }
                }
                background = null
            }

            val result: Boolean
            val drawBitmap: Bitmap?
            if (bitmap != null) {
                // result marks a "res:" wallpaper. A null bitmap skips all drawing and produces no
                // wallpaper.
                result = wallpaper.startsWith("res:")
                val isRes2 = wallpaper.startsWith("res2:")
                val isRes3 = wallpaper.startsWith("res3:")
                var bitmapWidth = bitmap.width
                var bitmapHeight = bitmap.height

                // Plain mode draws onto a canvas of the image's own, possibly adjusted, size. Only
                // "res:" images are fitted to the window; other images are drawn as they are, at
                // offset 0.
                if (!isRes2 && !isRes3) {
                    val dx: Int
                    if (result) {
                        val screenSize = helper.getWindowSize()
                        val comX = screenSize.first.toFloat()
                        val comY = screenSize.second.toFloat()
                        // In landscape, the wanted width is the image height times the window's
                        // aspect ratio times 1.3. If that is wider than the image, the canvas
                        // grows to that width and the image shifts right by the difference. For
                        // example, an 800-pixel-high image in a 2000x1000 window gives 800 * 2 *
                        // 1.3 = 2080; with an image width of 1000, dx = 1080.
                        if (smallLayout) {
                            val scaledWidth = (bitmapHeight * (comX / comY) * 1.3f).toInt().toFloat()
                            val bitmapWidthf = bitmapWidth.toFloat()
                            if (!(scaledWidth > bitmapWidthf)) {
                                dx = 0
                            } else {
                                dx = (scaledWidth - bitmapWidthf).toInt()
                                bitmapWidth = scaledWidth.toInt()
                            }
                        } else {
                            // In portrait, the height is cut to match the window's aspect ratio at
                            // the image width. Images wider than the crop threshold keep only a
                            // centred part whose width is the crop-ratio percent of the original.
                            // For example, a ratio of 60 and a width of 1000 give cropWidth 600
                            // and dx = (600 - 1000) / 2 = -200, so 200 pixels are cut from each
                            // side.
                            val regionCutTemp: Int = activity.resources.getInteger(R.integer.prein_background_portlait_crop_threshold)
                            val bitmapWidthf = bitmapWidth.toFloat()
                            val scaledHeight = (comY / comX * bitmapWidthf).toInt().toFloat()
                            if (scaledHeight < bitmapHeight) {
                                bitmapHeight = scaledHeight.toInt()
                            }
                            if (bitmapWidth <= regionCutTemp) {
                                dx = 0
                            } else {
                                val cropWidth = (activity.resources.getInteger(R.integer.prein_background_portlait_crop_ratio) * bitmapWidthf / 100).toInt().toFloat()
                                dx = (cropWidth - bitmapWidthf).toInt() / 2
                                bitmapWidth = cropWidth.toInt()
                            }
                        }
                    } else {
                        dx = 0
                    }

                    drawBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)

                    if (drawBitmap != null) {
                        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                        bitmapPaint.isFilterBitmap = true
                        val canvas = Canvas(drawBitmap)

                        // In the light theme, the canvas gets an opaque white base (-1), then the
                        // image, then LIGHTEN with 0xf0f0f0 at the overlay alpha, so a lower
                        // transparency lifts the image further toward white. The dark theme does
                        // the same toward 0x101010 on opaque black (-16777216) with DARKEN.
                        if (activity.themeManager().isLightTheme()) {
                            canvas.drawColor(-1)
                            canvas.drawBitmap(bitmap, dx.toFloat(), 0f, bitmapPaint)
                            canvas.drawColor(overlay or 0xf0f0f0, PorterDuff.Mode.LIGHTEN)
                        } else {
                            canvas.drawColor(-16777216)
                            canvas.drawBitmap(bitmap, dx.toFloat(), 0f, bitmapPaint)
                            canvas.drawColor(overlay or 0x101010, PorterDuff.Mode.DARKEN)
                        }
                    }
                } else {   // 合成モード
                    // Composite mode draws onto a window-sized canvas: the background drawable
                    // fills it, and the foreground starts at the scale that fits the window width.
                    val screenSize = helper.getWindowSize()
                    val comX = screenSize.first.toFloat()
                    val comY = screenSize.second.toFloat()
                    val bitmapWidthf = bitmapWidth.toFloat()
                    var scaleXY = comX / bitmapWidthf
                    val bitmapHeightf = bitmapHeight.toFloat()
                    val scaleY = comY / bitmapHeightf
                    val imageOffsetBottom: Float = activity.resources.getInteger(R.integer.complex_portrait_image_offset_bottom) / 100.0f
                    val imageOffsetTop: Float = activity.resources.getInteger(R.integer.complex_portrait_image_offset_top) / 100.0f
                    val aspect = comY / comX

                    val dx: Int
                    val dy: Int
                    // For "res2:", on windows more than 1.5 times taller than wide where the width
                    // scale is the smaller one, the image keeps the width scale and its bottom
                    // sits offset_bottom of its height above the canvas bottom. Otherwise it is
                    // scaled to 80% of the height scale and right-aligned. "res3:" uses 1.3 as the
                    // limit and either centres horizontally or moves down by offset_top times the
                    // window height, in scaled units.
                    if (isRes2) {
                        if (!(aspect > 1.5f) || !(scaleXY < scaleY)) {
                            scaleXY = scaleY * 0.8f
                            dx = (comX / scaleXY - bitmapWidthf).toInt()
                            dy = 0
                        } else {
                            dy = (comY / scaleXY - bitmapHeightf - bitmapHeightf * imageOffsetBottom).toInt()
                            dx = 0
                        }
                    } else if (!(aspect > 1.3f) || !(scaleXY < scaleY)) {
                        scaleXY = scaleY * 0.8f
                        dx = ((comX / scaleXY - bitmapWidthf) / 2.0f).toInt()
                        dy = 0
                    } else {
                        dy = (imageOffsetTop * comY).toInt()
                        dx = 0
                    }

                    val drawWidth = comX.toInt()
                    val drawHeight = comY.toInt()
                    drawBitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888)

                    if (drawBitmap != null) {
                        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                        bitmapPaint.isFilterBitmap = true
                        val canvas = Canvas(drawBitmap)

                        if (activity.themeManager().isLightTheme()) {
                            canvas.drawColor(-1)
                            if (background != null) {
                                background.setBounds(0, 0, drawWidth, drawHeight)
                                background.draw(canvas)
                            }
                            // save and restore limit the scaling to the foreground, so the final
                            // tint still covers the whole canvas.
                            canvas.save()
                            canvas.scale(scaleXY, scaleXY)
                            canvas.drawBitmap(bitmap, dx.toFloat(), dy.toFloat(), bitmapPaint)
                            canvas.restore()
                            canvas.drawColor(0xf0f0f0 or overlay, PorterDuff.Mode.LIGHTEN)
                        } else {
                            canvas.drawColor(-16777216)
                            if (background != null) {
                                background.setBounds(0, 0, drawWidth, drawHeight)
                                background.draw(canvas)
                            }
                            canvas.save()
                            canvas.scale(scaleXY, scaleXY)
                            canvas.drawBitmap(bitmap, dx.toFloat(), dy.toFloat(), bitmapPaint)
                            canvas.restore()
                            canvas.drawColor(0x101010 or overlay, PorterDuff.Mode.DARKEN)
                        }
                    }
                }
                // The decoded source is recycled once it has been copied into drawBitmap, and only
                // drawBitmap is kept.
                bitmap.recycle()
            } else {
                result = false
                drawBitmap = null
            }
            pairResult = Pair(drawBitmap, result)
        }

        val bitmap = pairResult.first
        val result = pairResult.second

        wallpaperBitmap = bitmap
        wallpaperFlag = result

        searchWord.setShowUnderline(false)
        replaceWord.setShowUnderline(false)
        searchWord.setShortcutSettings(settings.shortcutSettings)
        replaceWord.setShortcutSettings(settings.shortcutSettings)
        // Their Ctrl keys that aren't editing keys go to the same dispatcher as the editors' ones.
        searchWord.setShortcutListener(shortcutListener)
        replaceWord.setShortcutListener(shortcutListener)

        searchWord.setDontUseSoftkeyWithHardkey(false)
        replaceWord.setDontUseSoftkeyWithHardkey(false)

        // The toolbar shows when it is enabled, except in landscape when hideToolbarInLandscape is
        // set.
        val showToolbar = settings.showToolbar && (!smallLayout || !settings.hideToolbarInLandscape)
        toolbarBase.visibility = if (showToolbar) View.VISIBLE else View.GONE

        val toolbarSettings = settings.toolbarItems
        // Buttons are rebuilt from scratch on every reload, so items removed from the settings
        // disappear.
        toolbarLayout.removeAllViews()
        // toolbarFontSize indexes toolbarFontScales, so 0, 1 and 2 give 2x, 1.5x and 1x the base
        // size. Any other index throws.
        val size = activity.resources.getDimension(R.dimen.toolbar_fontsize) * toolbarFontScales[settings.toolbarFontSize] / 2.0f
        val paddingLeft = activity.resources.getDimension(R.dimen.toolbar_padding_left).toInt()
        val paddingTop = activity.resources.getDimension(R.dimen.toolbar_padding_top).toInt()
        val paddingRight = activity.resources.getDimension(R.dimen.toolbar_padding_right).toInt()
        val paddingBottom = activity.resources.getDimension(R.dimen.toolbar_padding_bottom).toInt()
        for (item in toolbarSettings) {
            val b = Button(activity, null, 0, R.style.Widget_Button)
            b.textSize = size
            val c = colorHelper

            val filterPrimary = c.resolveAttrData(R.attr.colorPrimary)
            val filterHilite = c.resolveAttrData(R.attr.colorHighlight)
            val filterCurrentLine = c.resolveAttrData(R.attr.colorSeparator)

            val stateListDrawable = StateListDrawable()

            // StateListDrawable uses the first state that matches, so the pressed entry must be
            // added before the wildcard. The wildcard version is drawn with 0 in place of the
            // highlight colour.
            stateListDrawable.addState(
                intArrayOf(android.R.attr.state_pressed),
                ThemePreviewDrawable(filterPrimary, filterHilite, filterCurrentLine)
            )
            stateListDrawable.addState(
                StateSet.WILD_CARD, ThemePreviewDrawable(filterPrimary, 0x0, filterCurrentLine)
            )
            b.background = stateListDrawable
            b.setTextColor(colorHelper.resolveAttrData(R.attr.colorText))
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            b.text = StorageManager2.getToolbarLabel(activity, item)
            b.tag = item
            b.setOnClickListener(functionClickListener)
            // Toolbar buttons are not focusable, so tapping one leaves focus on the current view.
            b.isFocusable = false
            b.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            toolbarLayout.addView(b, lp)
        }

        // openAllFiles enables exactly one of the two activity components and disables the other.
        // DONT_KILL_APP keeps the running app alive through the change.
        val value = activity.packageManager
        value.setComponentEnabledSetting(
            ComponentName(activity, "jp.sysara.pandora.jotaplus.ViewAll"),
            if (settings.openAllFiles) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        value.setComponentEnabledSetting(
            ComponentName(activity, "jp.sysara.pandora.jotaplus.ViewText"),
            if (settings.openAllFiles) PackageManager.COMPONENT_ENABLED_STATE_DISABLED else PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )

        updateFabAndAutoSave()

        // countMode is stored in a shared static, so it affects every editor at once.
        TextPositions.lineMode = settings.countMode

        val history = clipboardHistory
        history.enabled = settings.clipboardHistory
        // Turning clipboard history off also clears its stored clips.
        if (!history.enabled) {
            val prefsEditor = history.prefs.edit()
            prefsEditor.clear()
            prefsEditor.apply()
        }

        phraseListView.setClipboardHistory(clipboardHistory.loadClips())

        // Last, every tab's editor receives the new settings and the wallpaper built above.
        for (tabIdx in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(tabIdx)
            val edit = getEditorForTab(tab)
            applySettings(edit)
        }
    }

    fun updateFabAndAutoSave() {
        // Picks the FAB mode: editMode 0 gives VIEWER, an untitled editor with no changes gives
        // STARTUP, and every other case gives EDITOR. This step is skipped before the first editor
        // exists.
        if (this::editor.isInitialized) {
            val editor = editor
            if (editor.editMode != 0) {
                if (editor.filename == null) {
                    if (!editor.isChanged()) {
                        prepareFabMode("STARTUP")
                    } else {
                        prepareFabMode("EDITOR")
                    }
                } else {
                    prepareFabMode("EDITOR")
                }
            } else {
                prepareFabMode("VIEWER")
            }
        }

        if (settings.periodicSave) {
            // Any running periodic save is cancelled before a new one starts, so repeated calls
            // leave at most one such job.
            autoSaveJob?.cancel(null)
            autoSaveJob = activity.lifecycleScope.launch(block = PeriodicSaveTask(this, null))
        }
    }

    fun autoSave() {

        // Saves the current file in the background only when auto save is on, an editor exists and
        // it has a file name. Under AppFlags.limitsAutoSave it also stops when saveWithoutConfirm
        // is set. FileSelectorActionHandler kind 2 is handed to AutoSaveTask.
        if (!settings.autoSaveEnabled) return

        if (AppFlags.limitsAutoSave) {
            if (settings.saveWithoutConfirm) {
                return
            }
        }

        if (this::editor.isInitialized) {
            val filename = editor.filename
            if (filename != null) {
                val saver = TextSaver(activity)
                val postProc = FileSelectorActionHandler(this, 2)
                (saver.activity as AppCompatActivity).lifecycleScope.launch(
                    block = AutoSaveTask(saver, filename, postProc, null)
                )
            }
        }
    }

    fun closeDrawer() {
        if (this::editor.isInitialized) {
            editor.dismissPopups()
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    fun closeTab(index: Int) {
        // Before removal, this selects the other tab with the highest position. With tabs 0 to 3,
        // closing 3 selects 2 and closing 1 selects 3. With a single tab, nothing is selected and
        // previousTab stays null. Removal itself runs in TabRemovalTask with the editor captured
        // here.
        val text = editors[index]
        val tabCount = tabLayout.tabCount
        val previousTab = Ref.ObjectRef<TabLayout.Tab?>()
        var tabIdx = tabCount - 1
        while (-1 < tabIdx) {
            if (tabIdx == index) {
                tabIdx--
                continue
            }
            val tab = tabLayout.getTabAt(tabIdx)
            previousTab.element = tab
            tab?.select()
            break
        }
        activity.lifecycleScope.launch(block = { TabRemovalTask(this@EditorFragment, index, text, previousTab)(this) })
    }

    fun confirmUnsaved(q: Runnable): Boolean {
        // Returns false when q ran at once and true when it was deferred. With no editor yet, or
        // no changes, q runs directly. A changed named file with saveWithoutConfirm is saved, and
        // q stays in pendingAction. A changed untitled editor whose text is empty runs q and
        // clears it. Every other case shows Yes, No and Cancel (DialogButtonHandler kinds 0, 1 and
        // 2), and a back press goes to DialogCancelListener.
        pendingAction = null
        if (this::editor.isInitialized && editor.isChanged()) {
            pendingAction = q
            if (editor.filename != null) {
                if (settings.saveWithoutConfirm) {
                    saveWithSettings()
                    return true
                }
            }

            val filename = editor.filename
            val msg: String
            if (filename == null) {
                val text = editor.editableText
                if (text == null || text.isEmpty()) {
                    pendingAction?.run()
                    pendingAction = null
                    return false
                } else {
                    msg = activity.getString(R.string.confirmation_message_null)
                }
            } else {
                // The display name is preferred, and the raw file name is used when it is null.
                var fn = editor.displayName
                if (fn == null) {
                    fn = editor.filename
                }
                msg = activity.getString(R.string.confirmation_message, fn)
            }

            val builder = DialogBuilder(activity)
            builder.setOnDismissListener(dialogDismissListener)
            builder.setTitle(R.string.confirmation)
            builder.setMessage(msg)
            builder.setPositiveButton(R.string.label_yes, DialogButtonHandler(this, 0))
            builder.setNeutralButton(R.string.label_no, DialogButtonHandler(this, 1))
            builder.setNegativeButton(R.string.label_cancel, DialogButtonHandler(this, 2))
            builder.setOnCancelListener(DialogCancelListener(this))

            builder.show()
            onDialogShown.invoke()
            return true
        }
        q.run()
        return false
    }

    /**
     * Picks the editor for a new document: the first tab that is untitled and unchanged, or else a
     * new tab. It resets that editor to an empty UTF-8 document with line break index 1. It also
     * hides and empties the search and replace bars and drops cached results. When the check below
     * fails and two or more tabs exist, it throws TrialException before changing anything.
     */
    @Throws(TrialException::class)
    fun prepareEditor(asNew: Boolean) {
        // More than one tab is only allowed for the purchased version or within the trial period.
        val trialStartDate = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
        val trialCount = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0L)

        val now = System.currentTimeMillis()

        val trialSeed = EditorFragment.trialSalt
        // check becomes 3 + trialSeed, meaning allowed, when "p" holds a value other than
        // Long.MAX_VALUE, or when now is after "r" and less than 1,800,000 ms later.
        val check = if (trialStartDate == Long.MAX_VALUE && (trialCount >= now || now >= trialCount + 1800000L)) {
            trialSeed
        } else {
            3 + trialSeed
        }
        val isTrialPeriod = (check == trialSeed + 3)

        val size = tabLayout.tabCount

        if (size >= 2 && !isTrialPeriod) {
            throw TrialException()
        }

        var newTab: TabLayout.Tab?
        var tabIdx = 0
        // Scans tabs from left to right. If no tab is free, addTab(-1) appends one and selects it.
        while (true) {
            if (tabIdx >= size) {
                newTab = addTab(-1)
                break
            }
            newTab = tabLayout.getTabAt(tabIdx)
            if (newTab != null) {
                val tempEditor = getEditorForTab(newTab)
                if (tempEditor.filename == null && !tempEditor.isChanged()) {
                    break
                }
            }
            tabIdx++
        }

        // editor switches here, before selectTab's coroutine runs, so the resets below apply to
        // the chosen tab's editor.
        editor = getEditorForTab(newTab)
        selectTab(newTab)

        editor.setFilename(null)
        editor.charset = "utf-8"
        editor.linebreak = 1
        EditorSelection.setSelection(editor.text, 0, 0)
        editor.reset(asNew)
        editor.setCandidateFilename(null)

        searchLayout.visibility = View.GONE
        replaceLayout.visibility = View.GONE
        EditorSelection.searchBarHidden = true
        searchWord.setText("")
        forwardButton.isEnabled = false
        backwardButton.isEnabled = false

        replaceCheck.visibility = View.VISIBLE
        replaceWord.setText("")
        replaceButton.isEnabled = true
        replaceAllButton.isEnabled = true

        searchResults = null

        // Keyword highlighting is loaded for the default extension, with a dot prepended.
        editor.keywordHighlightSet.loadSettings(activity, "." + settings.defaultExtension)
        editor.keywordHighlightSet.keywordsEnabled = settings.highlightKeywords
        editor.keywordHighlightSet.extraEnabled = settings.highlightExtra

        editor.setOnSnapshotListener(snapshotListener)
    }

    fun addTab(id: Int): TabLayout.Tab {
        // Creates an editor and its tab together. Appending to editors and to the tab strip in the
        // same call keeps editors[i] paired with tab position i.
        val inflater = activity.layoutInflater
        val text = inflater.inflate(R.layout.editor, null) as EditText
        text.visibility = View.INVISIBLE
        val list = editors
        val size = list.size
        var newId = id
        // An id of -1 asks for a new view id: one more than the largest of 1053884416 and all
        // existing editor ids, so it differs from every current editor. For example, editors at
        // 1053884417 and 1053884420 give 1053884421.
        if (newId == -1) {
            var maxId = 1053884416
            for (i in 0 until size) {
                val editorId = list[i].id
                if (editorId > maxId) {
                    maxId = editorId
                }
            }
            newId = maxId + 1
        }
        text.id = newId
        // Every focus direction points back to the editor itself, so directional navigation stays
        // in it.
        text.nextFocusDownId = newId
        text.nextFocusLeftId = newId
        text.nextFocusRightId = newId
        text.nextFocusUpId = newId
        text.setDocumentChangedListener(ForwardKeyListener(this))
        editorPager.addView(text)
        list.add(text)
        val tab = tabLayout.newTab()
        tabLayout.addTab(tab)
        // The tab count has changed, so the strip may need to move between the action bar and the
        // inner bar.
        relocateTabLayout()
        text.requestFocus()
        text.setShortcutListener(shortcutListener)
        text.setChanged(false)
        text.addTextWatcher(EditorTextWatcher(this, 0))
        selectTab(tab)
        refreshTabTitles()
        // Settings are applied last, after listeners and selection, so the new editor matches the
        // others.
        applySettings(text)
        text.setOnChangeFabModeListener(ForwardKeyListener(this))
        return tab
    }

    fun search(word: String) {
        // Repeated searches reuse searchResults and only move the selection. Otherwise
        // HighlightSearch scans the current text, passing the regex setting and then the
        // ignore-case setting, and reports to searchListener.
        if (searchResults != null) {
            searchListener.updateSelection()
            return
        }
        val context = activity
        val text = editor.text
        val enableWordCase = settings.searchIgnoreCase
        val enableWordWrap = settings.searchRegex
        HighlightSearch(context, word, text, enableWordWrap, enableWordCase, searchListener)
    }

    fun focusedEditText(): EditText? {
        // Checks the editor, then the search field, then the replace field, and returns null when
        // none of them has focus.
        if (editor.hasFocus()) {
            return editor
        }
        if (searchWord.hasFocus()) {
            return searchWord
        }
        if (!replaceWord.hasFocus()) {
            return null
        }
        return replaceWord
    }

    fun getEditorForTab(tab: TabLayout.Tab?): EditText {
        // A null tab, or a position with no editor, yields dummyEditor instead of an exception.
        return try {
            editors[tab!!.position]
        } catch (e: Exception) {
            dummyEditor
        }
    }

    fun findTabByFilename(filename: String?): TabLayout.Tab? {
        // Matches each tab's file name as an exact string. A null name or no match gives null.
        if (filename != null) {
            val tabCount = tabLayout.tabCount
            for (tabIdx in 0 until tabCount) {
                val tab = tabLayout.getTabAt(tabIdx)
                if (tab != null && filename == getEditorForTab(tab).filename) {
                    return tab
                }
            }
        }
        return null
    }

    fun sendToIme() {

        // Without a directIntent, the selection (or an empty string) goes out with the intercept
        // action and REPLACE category, and IntentResultHandler receives the same word.
        if (settings.directIntent == null) {
            var selectionStart = editor.selectionStart
            var selectionEnd = editor.selectionEnd

            val text = editor.text

            val selectedWord = Ref.ObjectRef<String>()
            selectedWord.element = ""

            val context = activity

            // The selection is ordered so that start is the smaller offset. A selection too large
            // to copy shows the overflow toast, and nothing is sent.
            if (selectionStart != selectionEnd) {
                if (selectionEnd < selectionStart) {
                    val tmp = selectionEnd
                    selectionEnd = selectionStart
                    selectionStart = tmp
                }
                val selected: String
                try {
                    selected = text.subSequence(selectionStart, selectionEnd).toString()
                } catch (e: OutOfMemoryError) {
                    Toast.makeText(
                        context, R.string.toast_overflow_of_limit, Toast.LENGTH_LONG
                    ).show()
                    return
                }
                selectedWord.element = selected
            }

            val intent = Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT")
            intent.addCategory("com.adamrocker.android.simeji.REPLACE")
            intent.putExtra("replace_key", selectedWord.element)
            launchForResult(
                context.intentLauncher,
                AppChooserContractParams(intent),
                IntentResultHandler(this, selectedWord)
            )
        } else {
            // With a directIntent set, handleIntent fills that intent from the selection and sends
            // it instead.
            handleIntent(settings.directIntent)
        }
    }

    fun showJumpDialog() {
        val context = activity
        val edittext = context.layoutInflater.inflate(R.layout.jump, null) as android.widget.EditText
        // JumpAction kind 2 handles both the OK button and the keyboard's editor action on the
        // input field.
        val listener = JumpAction(2, edittext, this)
        val builder = DialogBuilder(context)
        builder.setOnDismissListener(dialogDismissListener)
        builder.setTitle(R.string.menu_edit_jump)
        builder.setMessage(R.string.message_edit_jump)
        builder.setView(edittext)
        builder.setPositiveButton(R.string.label_ok, DialogClickListener(listener, 1))
        val dlg = builder.create()
        edittext.setOnEditorActionListener(DialogEditorActionListener(listener, dlg))
        dlg.show()
        onDialogShown.invoke()
    }

    // Moves the tab strip between the action bar and the inner app bar depending on the number of tabs.
    fun relocateTabLayout() {
        val threshold = activity.resources.getInteger(R.integer.use_inner_tab)
        val parent = tabLayout.parent as View
        val inner = activity.findViewById<LinearLayout>(R.id.appbar_inner)
        val actionbar = activity.findViewById<Toolbar>(R.id.actionbar)
        // The strip moves only when its parent differs from the target, so calls that don't cross
        // the use_inner_tab threshold change nothing. At or below the threshold it sits in the
        // action bar, scrollable and aligned to the start. Above it, it moves to the inner bar,
        // centred, in auto mode.
        if (tabLayout.tabCount <= threshold) {
            if (parent === inner) {
                inner.removeView(tabLayout)
                actionbar.addView(tabLayout)
                tabLayout.tabGravity = TabLayout.GRAVITY_START
                tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            }
        } else if (parent === actionbar) {
            actionbar.removeView(tabLayout)
            inner.addView(tabLayout)
            tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
            tabLayout.tabMode = TabLayout.MODE_AUTO
        }
    }

    fun reopenEditor() {

        // Does the same as newDocument but seeds no text or name. When an extra tab is refused,
        // the trial dialog appears.
        try {
            prepareEditor(true)
        } catch (e: TrialException) {
            showTrialError()
        }
    }

    fun refreshTabTitles() {
        // Does nothing while snapshotActive is set. Titles are set from the last tab to the first:
        // the display name or the untitled label, with "*" prepended when changed, for example
        // "*memo.txt". searchResults is cleared, and FAB and periodic save are refreshed
        // afterwards.
        if (snapshotActive) return
        for (tabIdx in tabLayout.tabCount - 1 downTo 0) {
            val tab = tabLayout.getTabAt(tabIdx)
            val tabEditor = getEditorForTab(tab)
            val dirty = tabEditor.isChanged()
            searchResults = null
            var fn = activity.getString(R.string.label_untitled)
            if (tabEditor.filename != null) {
                fn = fileUtil.getDisplayName(tabEditor.filename)
            }
            if (dirty) {
                fn = "*" + fn
            }
            tab!!.text = fn
        }

        updateFabAndAutoSave()
    }

    fun startFileSelectorForOpen() {
        // The system picker's result goes to ResultCallback kind 2. The app's own picker starts in
        // the folder of the first recent file that isn't a content URI. If every recent file is a
        // content URI, "defaultFolder/dummy" makes getDirectory return the default folder; with no
        // history, the default folder is used directly. A blank open charset becomes null.
        var charset: String? = null
        if (settings.useSystemFilePicker) {
            launchForResult(activity.openDocumentLauncher, OpenDocumentParams(), ResultCallback(this, 2))
        } else {
            val files = recentFiles.getRecentFiles().requireNoNulls()
            val directory: String
            if (files.isNotEmpty()) {
                var found: String? = null
                for (file in files) {
                    if (!file.startsWith("content")) {
                        found = file
                        break
                    }
                }
                if (found == null) {
                    found = settings.defaultFolder + "/dummy"
                }
                directory = fileUtil.getDirectory(found)
            } else {
                directory = settings.defaultFolder
            }
            if (settings.openCharset.isNotEmpty()) {
                charset = settings.openCharset.trim { it <= ' ' }
            }
            launchForResult(activity.openFileLauncher, OpenFileContractParams(directory, charset), ResultCallback(this, 3))
        }
    }

    fun openFile(line: Int, filename: String, charset: String): Boolean {
        // Returns true when a load was started and false when the file was already open. In that
        // case its tab is selected, the cursor moves to the 1-based line and the already-open
        // snackbar appears.
        val tab = findTabByFilename(filename)
        var result = true
        if (tab == null) {
            TextLoader(activity).load(filename, charset, line, fileOpenCallback)
        } else {
            selectTab(tab)
            editor = getEditorForTab(tab)
            if (line > 0) {
                val text = editor.text
                val targetLine = line - 1
                val matcher = Pattern.compile("\n").matcher(text)
                var offset = 0
                var lineIdx = 0
                while (lineIdx < targetLine && matcher.find()) {
                    offset = matcher.start() + 1
                    lineIdx++
                }
                if (offset > text.length - 1) {
                    offset = text.length - 1
                }
                if (offset < 0) {
                    offset = 0
                }
                editor.setSelection(offset)
                editor.scrollToCursor(20)
            }
            searchResults = null
            showSnackbar(resId = R.string.error_file_is_already_open)
            result = false
        }
        return result
    }

    companion object {
        /**
         * A random value from 0 up to but not including 123456, fixed for the life of the process.
         * prepareEditor treats this value plus 3 as its allowed result.
         */
        val trialSalt: Long = (Math.random() * 123456L).toLong()
        /**
         * Indexed by settings.toolbarFontSize and halved in reloadSettings.
         */
        val toolbarFontScales = intArrayOf(4, 3, 2)
    }
}
