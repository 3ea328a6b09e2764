package app.editor

import android.content.Context
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.text.EditText

/**
 * The names under which the helper classes call EditorFragment, Main and RecentFiles, kept so those
 * call sites stay as they were written.
 */

var EditorFragment.mEditor: EditText
    get() = editor
    set(value) { editor = value }
val EditorFragment.mTabLayout get() = tabLayout
val EditorFragment.mEditorGroup get() = editorPager
val EditorFragment.mBtnForward get() = forwardButton
val EditorFragment.mBtnBackward get() = backwardButton
val EditorFragment.mSettings get() = settings
val EditorFragment.mActionButton1 get() = actionButton1
val EditorFragment.mActionButton2 get() = actionButton2
val EditorFragment.mPhraseListView get() = phraseListView
val EditorFragment.context: Context get() = appContext
fun EditorFragment.getFileUtil() = fileUtil
fun EditorFragment.layoutTabs() = relocateTabLayout()

// PreferenceChangeListener: any change asks for reloadSettings(); some keys also need a restart
var EditorFragment.precessed: Boolean
    get() = reloading
    set(value) { reloading = value }
var EditorFragment.searchPresence: Boolean
    get() = busy
    set(value) { busy = value }

/** Dismissing a dialog gives the editor its focus back. */
fun EditorFragment.onSnapshot() = onHistoryChanged.invoke()

// RecentFiles' three callbacks: clear the focus, request it, rebuild the launcher shortcuts
val EditorFragment.startForResult get() = onDialogShown
val EditorFragment.uiHandler get() = onHistoryChanged
val EditorFragment.clipboard get() = onSettingsChanged

// Storage permission result (MainResultCallback 0)
fun EditorFragment.onPermissionGranted() = startFolderAccess()
fun EditorFragment.onPermissionDenied(rational: Boolean) = showPermissionDeniedDialog(rational)

val Main.notificationPermission get() = permissions
fun Main.createHelper() = ReviewPrompter(this)

val RecentFiles.recentFiles get() = getRecentFiles().requireNoNulls()
val RecentFiles.preferences get() = prefs
val RecentFiles.requestFocusAction get() = requestFocus
fun RecentFiles.getPrefs() = prefs
fun RecentFiles.createShortcutAction() = createAppShortcut()

suspend fun FileDeleteAction.run() = execute()
