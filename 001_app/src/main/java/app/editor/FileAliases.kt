package app.editor

import android.content.Context
import app.backup.AppSettings
import jp.sysara.pandora.jotaplus.PhraseListView

/**
 * The names under which the load/save helpers (EditorLoadAction, SaveResultCallback,
 * FileSelectionHandler) call EditorFragment, its settings and helpers, kept so those call sites
 * stay as they were written.
 */
val EditorFragment.mBootSettings get() = bootSettings
val EditorFragment.main get() = activity
val EditorFragment.tabFactory get() = activityHelper
// FileSelectorActionHandler kind 2 (the file-time check after an auto save)
val EditorFragment.mainActivity get() = activity
val EditorFragment.dialogTheme get() = dialogDismissListener
val EditorFragment.dismissCallback get() = onDialogShown
val EditorFragment.Companion.sessionKey get() = trialSalt
val EditorFragment.Companion.trialSeed get() = trialSalt

/** The in-app review switches that the remote config sets on TextPositions. */
object ReviewPrefs {
    val delayMs get() = TextPositions.delayMs
    val isEnabled get() = TextPositions.dirty
}

val AppSettings.firstHighlightOption get() = highlightKeywords
val AppSettings.secondHighlightOption get() = highlightExtra
val AppSettings.fileType get() = openCharset
val AppSettings.charset get() = saveCharset
val AppSettings.linebreak get() = saveLinebreak

fun KeywordManager.loadForFile(context: Context, filename: String?) = loadSettings(context, filename)

fun PhraseListView.reloadList() = refreshList()
