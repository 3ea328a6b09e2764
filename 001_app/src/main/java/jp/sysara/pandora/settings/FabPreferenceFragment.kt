/*
 * Fills the three floating-button choice lists, one each for the STARTUP, VIEWER and EDITOR modes,
 * with labels and values from FabUtil when the screen is created. Only the labels need the
 * activity. The two arrays must line up by index, because ListPreference maps a stored value to
 * its label by position.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import androidx.preference.ListPreference
import app.editor.FabUtil
import jp.sysara.pandora.jota.plus.R
import util.PreferenceUtils

@Suppress("DEPRECATION")
class FabPreferenceFragment : BasePreferenceFragmentCompat() {

    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val activity = requireActivity()
        addPreferencesFromResource(R.xml.pref_fab)
        setHasOptionsMenu(true)
        var lp: ListPreference?
        lp = findPreference("FAB_NEW")
        if (lp != null) {
            lp.setEntries(FabUtil.getFunctionLabels(activity, "STARTUP"))
            // Both arrays are set before the summary binding below, so the binding runs against
            // filled lists.
            lp.entryValues = FabUtil.getFunctionNames("STARTUP")
            PreferenceUtils.bindSummaryToValue(lp)
        }
        lp = findPreference("KEY_FAB_VIEWER")
        if (lp != null) {
            lp.setEntries(FabUtil.getFunctionLabels(activity, "VIEWER"))
            lp.entryValues = FabUtil.getFunctionNames("VIEWER")
            PreferenceUtils.bindSummaryToValue(lp)
        }
        lp = findPreference("KEY_FAB_EDITOR")
        if (lp != null) {
            lp.setEntries(FabUtil.getFunctionLabels(activity, "EDITOR"))
            lp.entryValues = FabUtil.getFunctionNames("EDITOR")
            PreferenceUtils.bindSummaryToValue(lp)
        }

    }

}
