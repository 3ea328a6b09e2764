package app.editor

import jp.sysara.pandora.text.ActionHandler
import jp.sysara.pandora.text.ActionListener
import jp.sysara.pandora.text.KeyActionListener
import jp.sysara.pandora.text.TextOwner

class ForwardKeyListener(val owner: EditorFragment) : ActionListener, TextOwner, KeyActionListener, ActionHandler {
    // Action id 3 triggers the forward button when it is enabled
    override fun onForwardKey(i: Int): Boolean {
        if (i == 3 && owner.mBtnForward.isEnabled) {
            owner.mBtnForward.performClick()
            return true
        }
        // The action stays unhandled for any other id or while the button is disabled.
        return false
    }
}
