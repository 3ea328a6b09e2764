/*
 * Handles a phrase list dialog button, with the action fixed by mode at construction: 0 opens a
 * market page, 1 starts a rewarded-video intent, 2 resets and redraws the phrases, and any other
 * value wipes the clipboard history and redraws.
 */
package app.editor

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import jp.sysara.pandora.jotaplus.PhraseListView

class PhraseListClickListener(private val phraseListView: PhraseListView, private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val intent = Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey"))
                this.phraseListView.mActivity.startActivity(intent)
            }
            1 -> {
                val activity = this.phraseListView.mActivity
                val intent2 = Intent("jp.sysara.pandora.jotaplus.REWARDED_VIDEO")
                activity.startActivity(intent2)
            }
            2 -> {
                this.phraseListView.resetPhrases()
                this.phraseListView.refreshList()
            }
            else -> {
                // This branch requires the list's listener to be a ReplaceAllCallback, and any
                // other type throws ClassCastException.
                val listener = this.phraseListView.mPhraseListListener
                val clipboard = listener as ReplaceAllCallback
                val mainActivity = clipboard.owner
                var editor = mainActivity.clipboardHistory.prefs.edit()
                // Clearing must come before loadClips so the view is handed the emptied history;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.clear()
                editor.apply()
                val view = mainActivity.phraseListView
                var historyList = mainActivity.clipboardHistory.loadClips()
                view.setClipboardHistory(historyList)
                var callback = phraseListView.mPhraseListListener as ReplaceAllCallback
                // The drawer is closed before the list is redrawn.
                callback.owner.closeDrawer()
                phraseListView.refreshList()
            }
        }
    }
}
