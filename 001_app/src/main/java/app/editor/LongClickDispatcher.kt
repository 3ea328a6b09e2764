package app.editor

import android.view.View

/**
 * OnLongClickListener shared by several rows; the kind selects the action.
 */
class LongClickDispatcher(
    private val data: Any,
    private val kind: Int
) : View.OnLongClickListener {
    /**
     * This returns true only when the owner's onItemTouch does. Kind 0 and a button without an
     * owner leave the long click unconsumed.
     */
    override fun onLongClick(view: View): Boolean {
        when (kind) {
            0 -> {
                // These rows do not consume long clicks
                return false
            }
            else -> {
                // Any kind other than 0 requires data to be a PhraseItem.
                val btn = data as PhraseItem
                val owner = btn.owner
                return if (owner != null) {
                    owner.onItemTouch(view, btn.extra)
                } else {
                    false
                }
            }
        }
    }
}
