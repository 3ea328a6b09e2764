package app.editor

import jp.sysara.pandora.jotaplus.PhraseListView

/**
 * The names under which the phrase drawer's helpers call its row items, list view, phrase store and
 * clipboard history, kept so those call sites stay as they were written.
 */

val PhraseItem.label get() = text
val PhraseItem.category get() = categoryType
val PhraseItem.flags get() = categoryId
val PhraseItem.style get() = extra
val PhraseItem.position get() = extra


val PhraseListView.mPhraseStore get() = phraseStore
val PhraseListView.mPhrases get() = clipboardItems
fun PhraseStore.getItemText(index: Int, pos: IntArray) = expandPhrase(index, pos)

fun ClipboardHistory.add(text: String, withaddition: Boolean) = saveClip(text, withaddition)
fun ClipboardHistory.getHistory() = loadClips()

// The names under which the add-phrase screen and CallbackLambda's phrase kinds call the same
// classes: the phrase with its tokens, the long-pressed row, the drawer's listener and the
// add/edit result handler.
val ReplaceAllCallback.panel get() = owner
// A token of the add-phrase screen's list (AddPhraseActivity.phrases): the text it inserts.
val TitleItem.text get() = title
// ClipboardHistory's other names (PhraseMenuHandler, PhraseListClickListener).
fun ClipboardHistory.update() = captureClipboard()
fun ClipboardHistory.items() = loadClips()
fun ClipboardHistory.loadHistory() = loadClips()
fun EditorFragment.getClipboardHistory() = clipboardHistory
