/*
 * Handles item actions and item touches in the phrase list drawer in two modes set by callbackId:
 * 0 for clipboard history entries, any other value for saved phrases. An action inserts the chosen
 * text into the editor of the ReplaceAllCallback owner and closes the drawer. A touch records
 * selectedIndex and opens an ActionMenu whose selections reach menuCallback through an
 * IndexCallbackAdapter. mPhraseListListener must be a ReplaceAllCallback, or the casts throw.
 */
package app.editor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.settings.CallbackLambda
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.PhraseListView
import jp.sysara.pandora.text.ActionMenu

class PhraseMenuHandler(
    private val phraseList: PhraseListView,
    private val callbackId: Int
) : KeyActionListener {
    /**
     * Set on every touch before the menu opens; it is the only record here of which row the menu
     * refers to.
     */
    var selectedIndex = 0

    /**
     * callbackId 1 selects CallbackLambda mode 3 and every other id mode 2, so clipboard mode (0)
     * shares mode 2 with unlisted ids.
     */
    private val menuCallback: CallbackLambda =
        when (callbackId) {
            1 -> CallbackLambda(3, this, phraseList)
            else -> CallbackLambda(2, this, phraseList)
        }
    override fun onItemAction(index: Int) {
        when (callbackId) {
            0 -> {
                val line = phraseList.clipboardItems[index] as String
                val callback = phraseList.mPhraseListListener as ReplaceAllCallback
                with(callback.owner) {
                    with(editor) {
                        insertText(-1, line)
                        requestFocus()
                    }
                    with(activity) {
                        // The chosen entry becomes the primary clip labelled "jota+", then history
                        // is recaptured and the drawer list reloaded from it.
                        val cb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cb.setPrimaryClip(ClipData.newPlainText("jota+", line))
                        clipboardHistory.captureClipboard()
                        phraseListView.setClipboardHistory(clipboardHistory.loadClips())
                    }
                    closeDrawer()
                }
            }

            else -> {
                // expandPhrase returns the text and fills cursorIndex[0] through this one-element
                // array; insertText then receives that position along with the text.
                val cursorIndex = IntArray(1)
                val line = phraseList.phraseStore.expandPhrase(index, cursorIndex)
                val callback = phraseList.mPhraseListListener as ReplaceAllCallback
                with(callback.owner) {
                    editor.insertText(cursorIndex[0],
                        line)
                    editor.requestFocus()
                    closeDrawer()
                }
            }
        }
    }

    override fun onItemTouch(view: View, index: Int): Boolean {
        return when (callbackId) {
            0 -> {
                selectedIndex = index
                val dialog = ActionMenu(
                    phraseList.context, true)
                dialog.addTextItem(1, phraseList.clipboardItems[index] as String)
                // only offered while the phrase list has fewer than 99 entries
                if (phraseList.phraseStore.phrases.size < 99) {
                    dialog.addItem(6, R.string.label_phrase_cliptophrase)
                }
                dialog.listener = IndexCallbackAdapter(0, menuCallback)
                // The menu is shown at offset (width*2/3, height), e.g. a 300x60 row gives (200,
                // 60); the phrase menu below uses y 0 instead.
                dialog.show(view, view.width * 2 / 3, view.height)
                true
            }

            else -> {
                selectedIndex = index
                val dialog = ActionMenu(
                    phraseList.context, true)
                val cursorIndex = IntArray(1)
                val selectedPhrase = phraseList.phraseStore
                val line = selectedPhrase.expandPhrase(index, cursorIndex)
                dialog.addTextItem(1, line)
                dialog.addItem(2, R.string.label_phrase_edit)
                val phraseCount = selectedPhrase.phrases.size
                // Move up is offered for rows 1..size-1 and move down for 0..size-2; with 5
                // phrases row 0 gets only move down, row 4 only move up, and a single phrase gets
                // neither.
                if (index > 0 && index < phraseCount) {
                    dialog.addItem(3, R.string.label_phrase_moveup)
                }
                if (index < phraseCount - 1 && index >= 0) {
                    dialog.addItem(4, R.string.label_phrase_movedown)
                }
                dialog.listener = IndexCallbackAdapter(1, menuCallback)
                dialog.show(view, view.width * 2 / 3, 0)
                true
            }
        }
    }
}
