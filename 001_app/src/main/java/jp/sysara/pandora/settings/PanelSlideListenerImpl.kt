/*
 * Resets the activity title to the generic preferences title whenever the settings sliding pane
 * finishes closing; sliding and opening events are ignored.
 */
package jp.sysara.pandora.settings

import android.view.View
import jp.sysara.pandora.jota.plus.R
import androidx.slidingpanelayout.widget.SlidingPaneLayout

class PanelSlideListenerImpl(
    val fragment: SettingsActivity.PreferenceHeaderFragmentCompatImpl) : SlidingPaneLayout.PanelSlideListener {
    override fun onPanelSlide(panel: View, slideOffset: Float) {}

    override fun onPanelOpened(panel: View) {}

    override fun onPanelClosed(panel: View) {
        fragment.requireActivity().setTitle(R.string.menu_preferences)
    }
}
