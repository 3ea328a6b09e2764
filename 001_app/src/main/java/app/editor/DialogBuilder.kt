package app.editor

import android.content.Context
import jp.sysara.pandora.jotaplus.Main

class DialogBuilder : d.k_2 {

    constructor(context: Main) : super(context)

    constructor(context: Context) : super(context)

    /**
     * Sets the listener on the dialog parameters.
     */
    fun setListener(listener: DialogListener) {
        // Assigning here replaces any listener that was set earlier.
        a.p = listener
    }
}
