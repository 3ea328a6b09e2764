/*
 * A one-shot layout listener: on the first layout it detaches itself, then sets the activity title
 * according to whether the sliding pane reports itself slideable.
 */
package layoutlistener

import android.view.View
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.SettingsActivity

/**
 * Restores the settings title once the pane layout is known: the saved title in single-pane
 * mode, the generic preferences title otherwise. Runs once.
 */
class TitleLayoutChangeListener(
    private val fragment: SettingsActivity.PreferenceHeaderFragmentCompatImpl,
    private val title: CharSequence
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Removed first, so later layouts never reset the title.
        v.removeOnLayoutChangeListener(this)
        // The view must be the SlidingPaneLayout it was added to, or the cast throws.
        if ((v as SlidingPaneLayout).isSlideable) {
            fragment.requireActivity().title = title
        } else {
            fragment.requireActivity().setTitle(R.string.menu_preferences)
        }
    }
}
