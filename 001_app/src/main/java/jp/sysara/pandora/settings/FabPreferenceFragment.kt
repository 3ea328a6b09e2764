package jp.sysara.pandora.settings

import androidx.preference.ListPreference
import app.editor.FabUtil
import jp.sysara.pandora.jota.plus.R
import util.PreferenceUtils

@Suppress("DEPRECATION")
class FabPreferenceFragment : BasePreferenceFragmentCompat() {

    @Suppress("UNUSED_PARAMETER")
    override fun h(rootKey: String?) {
        val activity = requireActivity()
        f(R.xml.pref_fab)
        setHasOptionsMenu(true)
        var lp: ListPreference?
        lp = g("FAB_NEW")
        if (lp != null) {
            // Labels and names must come from the same group ("STARTUP" here) so the two arrays
            // line up index for index.
            lp.u(FabUtil.getFunctionLabels(activity, "STARTUP"))
            lp.c0 = FabUtil.getFunctionNames("STARTUP")
            // Binding comes after both arrays are in place.
            PreferenceUtils.bindSummaryToValue(lp)
        }
        lp = g("KEY_FAB_VIEWER")
        if (lp != null) {
            lp.u(FabUtil.getFunctionLabels(activity, "VIEWER"))
            lp.c0 = FabUtil.getFunctionNames("VIEWER")
            PreferenceUtils.bindSummaryToValue(lp)
        }
        lp = g("KEY_FAB_EDITOR")
        if (lp != null) {
            lp.u(FabUtil.getFunctionLabels(activity, "EDITOR"))
            lp.c0 = FabUtil.getFunctionNames("EDITOR")
            PreferenceUtils.bindSummaryToValue(lp)
        }

    }

}
