/*
 * Extends AlertDialog.Builder with setListener, which forwards to setOnDismissListener. Both
 * constructors only pass their argument on as the context.
 */
package app.editor

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jotaplus.Main

class DialogBuilder : AlertDialog.Builder {

    constructor(context: Main) : super(context)

    constructor(context: Context) : super(context)

    /**
     * Sets the listener on the dialog parameters.
     */
    fun setListener(listener: DialogInterface.OnDismissListener) {
        setOnDismissListener(listener)
    }
}
