/*
 * Performs one licence action for a settings header when its preference is clicked. Code 0
 * refreshes, code 1 opens the rewarded video screen and finishes the settings activity, and any
 * other code restores. All work goes through header.licenseManager, and the click is always
 * reported as handled.
 */
package app.backup

import android.content.Intent
import androidx.preference.Preference
import jp.sysara.pandora.settings.SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader

class HeaderPreferenceClickListener(
    private val header:PreferenceHeader,
    private val action:Int
) : Preference.OnPreferenceClickListener{
    override fun onPreferenceClick(preference:Preference): Boolean {
        when (action) {
            0 -> {
                header.licenseManager.refresh()
            }
            1 -> {
                header.licenseManager.also {
                    val c = it.activity
                    c.startActivity(Intent("jp.sysara.pandora.jotaplus.REWARDED_VIDEO"))
                    it.activity.finish()
                }
            }
            else -> {
                header.licenseManager.restore()
            }
        }
        return true
    }
}
