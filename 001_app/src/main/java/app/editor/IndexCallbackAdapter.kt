/*
 * Forwards each position change to the wrapped callback; both callbackId branches pass the index
 * through unchanged, so the id does not alter behavior.
 */
package app.editor

import app.settings.CallbackLambda
import jp.sysara.pandora.text.PositionListener

class IndexCallbackAdapter(
    private val callbackId: Int,
    private val callback: CallbackLambda
) : PositionListener {
    override fun onPositionChanged(index: Int) {
        when (callbackId) {
            0 -> callback.invoke(index)
            else -> callback.invoke(index)
        }
    }
}
