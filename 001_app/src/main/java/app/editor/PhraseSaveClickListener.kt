/*
 * Save button handler for the phrase editor: it adds a new phrase or replaces the one at position
 * with the typed text and checkbox state, persists the list, then ends the activity with
 * RESULT_OK.
 */
package app.editor

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.text.EditText

class PhraseSaveClickListener(val textView: EditText,
                              val checkBox: CheckBox,
                              val isNew : Boolean,
                              val activity: AddPhraseActivity,
                              private val position :Int) : View.OnClickListener
{
    override fun onClick(p0: View) {
        var text = textView.editableText.toString()
        val flagCurDir = checkBox.isChecked
        if ( isNew ) {
            activity.phraseManager.apply {

                // Caps the list at 99 phrases; at the cap nothing is added or saved.
                if ( phrases.size < 99 ) {
                    phrases.add(Phrase(this, text, flagCurDir))
                    save()
                }
            }
        }
        else {
            activity.phraseManager.apply {
                if ( position >= 0
                    && position < phrases.size)
                {
                    // Removing and then inserting at the same index keeps the list order; an
                    // out-of-range position skips the edit.
                    phrases[position].also{ it->
                        phrases.remove(it)

                    }
                    phrases.add(position,Phrase(this, text, flagCurDir) )
                    save()
                }
            }
        }
        activity.apply {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
