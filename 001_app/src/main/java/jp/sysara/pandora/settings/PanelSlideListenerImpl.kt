package jp.sysara.pandora.settings

import android.view.View
import jp.sysara.pandora.jota.plus.R
import slidingpane.PanelListener

class PanelSlideListenerImpl(
    val fragment: SettingsActivity.PreferenceHeaderFragmentCompatImpl) : PanelListener {
    override fun onPanelSlide(panel: View) {}

    override fun onPanelOpened(panel: View) {}

    override fun onPanelClosed(panel: View) {
        // The title resets to the generic preferences title whenever the pane closes. Slide and
        // open events leave it unchanged.
        fragment.requireActivity().setTitle(R.string.menu_preferences)
    }
}
