package dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ListAdapter
import androidx.appcompat.app.AlertDialog

/**
 * The app's dialog builder: appcompat's AlertDialog.Builder, plus [params], through which callers
 * set the message, icon, view, list and neutral button as fields.
 */
open class AlertBuilder(context: Context) : AlertDialog.Builder(context) {
    val params = Params()

    inner class Params {
        var message: CharSequence? = null
            set(value) { field = value; setMessage(value) }
        var iconId: Int = 0
            set(value) { field = value; setIcon(value) }
        var cancelable: Boolean = true
            set(value) { field = value; setCancelable(value) }
        var view: View? = null
            set(value) { field = value; setView(value) }
        var adapter: ListAdapter? = null
            set(value) { field = value; setAdapter(value, clickListener) }
        var clickListener: DialogInterface.OnClickListener? = null
            set(value) { field = value; setAdapter(adapter, value) }
        var neutralText: CharSequence? = null
            set(value) { field = value; setNeutralButton(value, neutralListener) }
        var neutralListener: DialogInterface.OnClickListener? = null
            set(value) { field = value; setNeutralButton(neutralText, value) }
    }
}
