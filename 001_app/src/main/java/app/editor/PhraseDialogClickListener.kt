/*
 * Click handler for the phrase editing screen: mode 0 opens a pick list over the activity's
 * insertItems, and any other mode previews how the typed phrase formats at the current time.
 */
package app.editor

import android.view.View
import app.settings.CallbackLambda
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.text.CoroutineUtils
import jp.sysara.pandora.text.EditText
import java.time.LocalDateTime

class PhraseDialogClickListener (
    val activity: AddPhraseActivity,
    val textView: EditText,
    private val mode:Int
    ): View.OnClickListener {
    override fun onClick(p0: View) {
        when(mode){
            0->{
                val callback = activity.run{
                    CallbackLambda(1, textView, activity)
                }
                val adapter = TextRowAdapter(activity.insertItems,0)
                val builder = AlertDialog.Builder(activity)
                CoroutineUtils.setupListDialog(builder, activity.layoutInflater, adapter)
                val dialog = builder.create()
                // Attached after create() because the item click lambda takes the finished dialog,
                // together with the callback bound to textView.
                adapter.onItemClick = PhraseItemClickLambda( 0, callback, dialog)
                dialog.show()

            }
            else->{
                val name = textView.text.toString()

                val array = IntArray(1)

                val datetime = LocalDateTime.now()
                val generated = Phrase(activity.phraseManager, name, true).format2(datetime,array)
                // format2 writes an index into array[0]; -1 leaves the text as is, otherwise a '|'
                // is inserted at that index, so "abcdef" with index 2 shows "ab|cdef".
                val text = if(array[0] == -1) generated
                else {
                    val prefix = generated.substring(0,array[0])
                    val postfix = generated.substring(array[0])
                    prefix + "|" + postfix
                }
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(text)
                builder.setPositiveButton(R.string.label_ok, null )
                builder.show()
            }
        }
    }
}
