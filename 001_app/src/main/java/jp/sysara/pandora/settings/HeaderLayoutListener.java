/*
 * One-shot listener that refreshes a preference header's summaries after the first global layout
 * of the given view.
 */
package jp.sysara.pandora.settings;

import android.view.View;
import android.view.ViewTreeObserver;

public final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader header;
    public final View view;

    public HeaderLayoutListener(
            SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader preferenceheader,
            View view1) {
        header = preferenceheader;
        view = view1;
    }

    @Override
    public final void onGlobalLayout() {
        header.updateSummaries();
        // Removing itself here keeps later layout passes from refreshing the summaries again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
