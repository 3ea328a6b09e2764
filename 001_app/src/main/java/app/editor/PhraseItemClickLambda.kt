/*
 * Handles a click on a list item in one of three ways, picked by id. The untyped f and item are
 * cast differently on each path. Id 0 passes the clicked position to an Int callback, and id 1
 * passes the UrlItem's url; both then dismiss the AlertDialog held in the constructor's item. Any
 * other id reads a PhraseItem, and its categoryType picks what happens: 2 asks before removing a
 * phrase, 3 saves a clipboard entry. Other categoryType values do nothing.
 */
package app.editor

import android.content.Context
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.PhraseListView
import app.storage.StorageManager2

class PhraseItemClickLambda(
  private val id: Int,
  private val f: Any,
  private val item: Any,
) : Function2<Any,Any,Any> {
  /**
   * The item parameter shadows the constructor field, so this.item is used to reach the dialog or
   * Context.
   */
  override fun invoke(item: Any,pos: Any) {
    when(id) {
    0 -> {
      (f as (Int)->Unit).invoke((pos as Number).toInt())
      (this.item as AlertDialog).dismiss()
    }
    1 -> {
      (f as (Any?)->Unit).invoke((item as UrlItem).url)
      (this.item as AlertDialog).dismiss()
    }
    else -> {
      val phrase = item as PhraseItem
      val it = phrase.categoryType
      val position = phrase.extra
      if (it == 2) {
        val mView = f as PhraseListView
        val index = IntArray(1)
        val text = mView.phraseStore.expandPhrase(position, index)
        // The expanded phrase is shortened before being put into the confirmation message.
        val msg = StorageManager2.shortenText(text)
        val message = (this.item as Context).resources.getString(R.string.message_phrase_confirm_remove, msg)
        AlertDialog.Builder(mView.context).apply {
          setMessage(message)
          setCancelable(true)
          setPositiveButton(R.string.label_ok, DialogConfirmListener(5, mView, phrase))
          setNegativeButton(R.string.label_cancel, PhraseListClickListener(mView, 2))
          show()
        }
      } else if (it == 3) {
        val mView = f as PhraseListView
        val mListener = mView.mPhraseListListener as ReplaceAllCallback
        val a = mView.clipboardItems.get(position) as String
        val owner = mListener.owner
        // After the save, the clips are reloaded into the phrase list so it shows the current
        // history, and then the list closes.
        owner.clipboardHistory.saveClip(a, false)
        owner.phraseListView.setClipboardHistory(owner.clipboardHistory.loadClips())
        mView.closeList()
      }
    }
    }
  }
}
