/*
 * One-shot layout listener that records, after the first global layout, whether the settings pane
 * shows side by side, then unregisters itself.
 */
package jp.sysara.pandora.settings;

import android.view.ViewTreeObserver;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public final class FragmentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SettingsActivity.PreferenceHeaderFragmentCompatImpl fragment;

    public FragmentLayoutListener(SettingsActivity.PreferenceHeaderFragmentCompatImpl headerfragment) {
        fragment = headerfragment;
    }

    @Override
    public final void onGlobalLayout() {
        // A SlidingPaneLayout that cannot slide shows both panes at once, so "not slideable" is
        // stored as a large screen.
        boolean flag = !((SlidingPaneLayout) fragment.requireView()).isSlideable();
        SettingsActivity.PreferenceHeaderFragmentCompatImpl.Companion.setLargeScreen(flag);
        ((SlidingPaneLayout) fragment.requireView()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
