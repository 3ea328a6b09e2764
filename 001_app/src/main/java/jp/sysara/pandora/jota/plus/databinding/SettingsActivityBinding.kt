/*
 * Wraps the inflated settings_activity layout's root view for an activity to use as its content.
 */
package jp.sysara.pandora.jota.plus.databinding

import android.view.LayoutInflater
import android.view.View
import jp.sysara.pandora.jota.plus.R

/**
 * View binding of layout settings_activity (written by hand): the holder of the settings panes.
 */
class SettingsActivityBinding(val root: View) {
    companion object {
        /**
         * Inflated with no parent and not attached, so the caller adds root itself.
         */
        fun inflate(inflater: LayoutInflater): SettingsActivityBinding =
            SettingsActivityBinding(inflater.inflate(R.layout.settings_activity, null, false))
    }
}
