/*
 * Handles actions from a PhraseListView, and touches are never consumed. Kind 0 opens the phrase
 * picker through the owner's phraseLauncher, with results sent to ResultCallback with code 1. Any
 * other kind asks for confirmation and then clears the list through PhraseListClickListener with
 * code 3.
 */
package app.editor

import android.view.View

import app.filepicker.contract.PhraseContractParams
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.PhraseListView
import jp.sysara.pandora.text.CoroutineUtils

class PhraseListActionHandler(
    private val view: PhraseListView,
    private val kind: Int
) : KeyActionListener {
    override fun onItemTouch(view: View, position: Int): Boolean = false

    override fun onItemAction(i: Int) {
        when (kind) {
            0 -> {
                // With fewer than two phrases no check is made and the picker always opens.
                if (view.phraseAdapter.items.size >= 2) {
                    val base = PhraseListView.checkBase
                    val p = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
                    val r = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0L)
                    val now = System.currentTimeMillis()
                    // Past two phrases, a stored "p" value or an "r" time less than 30 minutes old is required
                    val state = if (p == Long.MAX_VALUE && (r >= now || now >= r + 1800000L)) base else 8 + base
                    if (state != base + 8) {
                        view.showLimitMessage()
                        return
                    }
                }
                // The listener must be a ReplaceAllCallback or this cast throws.
                val owner = (view.mPhraseListListener as ReplaceAllCallback).owner
                CoroutineUtils.launchForResult(
                    owner.activity.phraseLauncher,
                    PhraseContractParams(true, null),
                    ResultCallback(owner, 1)
                )
            }
            else -> {
                val a = view.mActivity
                AlertDialog.Builder(a).apply {
                    setMessage(R.string.message_clipboard_confirm_remove_all)
                    setCancelable(true)
                    // Removal runs only from OK; Cancel passes null, so the dialog just closes.
                    setPositiveButton(R.string.label_ok, PhraseListClickListener(view, 3))
                    setNegativeButton(R.string.label_cancel, null)
                    show()
                }
            }
        }
    }
}
