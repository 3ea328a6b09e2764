package d

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * appcompat's AlertDialog.Builder under its R8 name, with the R8 names of the calls the code
 * makes on it (f title, b message, e/c/d positive/negative/neutral button, g show, a() create)
 * and of the builder parameters it sets directly (a.e title, a.g message, a.n cancelable, a.u view, a.c icon,
 * a.r list items, a.t their click listener).
 */
open class k_2(context: Context) : AlertDialog.Builder(context) {

    val a = Params(this)

    class Params(private val builder: AlertDialog.Builder) {
        var e: CharSequence? = null
            set(value) { field = value; builder.setTitle(value) }
        var g: CharSequence? = null
            set(value) { field = value; builder.setMessage(value) }
        var n: Boolean = true
            set(value) { field = value; builder.setCancelable(value) }
        var u: View? = null
            set(value) { field = value; builder.setView(value) }
        var c: Int = 0
            set(value) { field = value; builder.setIcon(value) }
        var r: Array<CharSequence>? = null
            set(value) { field = value; builder.setItems(value, t) }
        var t: DialogInterface.OnClickListener? = null
            set(value) { field = value; builder.setItems(r, value) }
    }

    fun f(titleId: Int): AlertDialog.Builder = setTitle(titleId)

    fun b(messageId: Int): AlertDialog.Builder = setMessage(messageId)

    fun e(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder = setPositiveButton(textId, listener)

    fun c(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder = setNegativeButton(textId, listener)

    fun d(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder = setNeutralButton(textId, listener)

    fun g(): AlertDialog = show()

    fun a(): AlertDialog = create()
}
