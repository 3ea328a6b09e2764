/*
 * Builds the miscellaneous settings screen, setting up two direct-intent lists, the all-files
 * switch, history and reset buttons, and preference export and import. Several entries depend on
 * license.isActivated(). When it is false, the switch is forced off and disabled, and export and
 * import show a trial message with listener codes 3 and 5 instead of 2 and 4.
 * updateDirectIntentSummary joins a label from parallel resource arrays with an app name stored
 * inside a saved intent URI. The three picker launchers are created by property initializers, so
 * they exist from construction.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import android.content.Intent
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.backup.LicenseManager
import app.backup.MiscPreferenceChangeListener
import app.backup.MiscPreferenceClickListener
import app.filepicker.contract.PickerContract
import app.datastore.DispatchLambda
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import util.PreferenceUtils

@Suppress("DEPRECATION")
class MiscPreferenceFragment : BasePreferenceFragmentCompat() {

    val fontPickerLauncher =
        CoroutineUtils.registerForResult(this, PickerContract(5))

    val cloudPickerLauncher =
        CoroutineUtils.registerForResult(this, PickerContract(2))

    val filePickerLauncher =
        CoroutineUtils.registerForResult(this, PickerContract(1))

    val settingsLazy = lazy(DispatchLambda(this, 15))


    val license: LicenseManager
        /**
         * The JVM getter is renamed so it does not clash with the explicit getLicense() below,
         * which keeps the usual getter name for Java callers.
         */
        @JvmName("licenseOf") get() = settingsLazy.value as LicenseManager

    fun getLicense(): LicenseManager = license

    @Suppress("UNUSED_PARAMETER")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireActivity()
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        addPreferencesFromResource(R.xml.pref_misc)
        setHasOptionsMenu(true)
        var lp: ListPreference? = findPreference("DIRECT_INTENT")
        if (lp != null) {
            lp.onPreferenceChangeListener = MiscPreferenceChangeListener(this, lp, 0)
            val val1 = settings.getString("DIRECT_INTENT", "")!!
            val uri = settings.getString("DIRECT_INTENT_INTENT", "")
            // A null string yields no intent. Otherwise the string is parsed as an intent URI, and
            // one that does not parse throws URISyntaxException out of onCreatePreferences.
            val intent = if (uri == null) null else Intent.parseUri(uri, 0)
            // A missing extra leaves appName empty, and the summary then shows only the label.
            val appName = intent?.getStringExtra("jota_text_editor_extra_appname") ?: ""
            updateDirectIntentSummary(lp, appName, val1)
        }
        lp = findPreference("DIRECT_INTENT2")
        if (lp != null) {
            // Same steps as the first list, using code 1 and the DIRECT_INTENT2 and
            // DIRECT_INTENT_INTENT2 keys.
            lp.onPreferenceChangeListener = MiscPreferenceChangeListener(this, lp, 1)
            val val2 = settings.getString("DIRECT_INTENT2", "")!!
            val uri = settings.getString("DIRECT_INTENT_INTENT2", "")
            val intent = if (uri == null) null else Intent.parseUri(uri, 0)
            var appName = ""
            if (intent != null) {
                appName = intent.getStringExtra("jota_text_editor_extra_appname") ?: ""

            }
            updateDirectIntentSummary(lp, appName, val2)
        }
        val sw: SwitchPreferenceCompat? = findPreference("OPEN_ALL_FILE")
        if (sw != null) {
            if (license.isActivated()) {
                sw.isEnabled = true
            } else {
                // Unchecking a switch preference also persists false, so a previously enabled
                // setting is turned off in storage, not just on screen.
                sw.isEnabled = false
                sw.isChecked = false
            }
        }
        var pref: Preference? = findPreference("SHARED_ACTION")
        // The !! means a pref_misc without SHARED_ACTION throws here.
        PreferenceUtils.bindSummaryToValue(pref!!)

        pref = findPreference("btn_clear_history")
        pref?.onPreferenceClickListener = MiscPreferenceClickListener(this, 0)


        pref = findPreference("btn_init")
        pref?.onPreferenceClickListener = MiscPreferenceClickListener(this, 1)

        pref = findPreference("btn_export_preferences")
        pref?.let { p ->
            if (license.isActivated()) {
                // The summary is cleared so that no trial message set by the XML remains once
                // activated.
                p.summary = null
                p.onPreferenceClickListener = MiscPreferenceClickListener(this, 2)
            } else {
                p.setSummary(R.string.message_trial_error)
                p.onPreferenceClickListener = MiscPreferenceClickListener(this, 3)
            }
        }

        pref = findPreference("btn_import_preferences")
        pref?.let { p ->
            if (license.isActivated()) {
                p.summary = null
                p.onPreferenceClickListener = MiscPreferenceClickListener(this, 4)
            } else {
                p.setSummary(R.string.message_trial_error)
                p.onPreferenceClickListener = MiscPreferenceClickListener(this, 5)
            }
        }


        findPreference<Preference>("SHOW_ADS_")?.let { p ->
            p.isVisible = true
        }


    }

    /**
     * Looks up the value's position in valueDirectIntent2 and uses the label at the same position
     * in labelDirectIntent2, so the two arrays must stay parallel.
     */
    fun updateDirectIntentSummary(preference: ListPreference, appname: String, value: String) {
        val entries = resources.getStringArray(R.array.labelDirectIntent2)
        val values = resources.getStringArray(R.array.valueDirectIntent2)
        val index = values.indexOf(value)
        // For example, a value at index 2 with appname "Notes" gives "<label 2> : Notes". An
        // unknown value gives index -1 and an empty title, which yields " : Notes" or, with no app
        // name, an empty summary.
        var title = if (index < 0) "" else entries[index]
        if (appname.isNotEmpty()) {
            title = "$title : $appname"
        }
        preference.summary = title
    }

    companion object {
        const val DEFAULT_FLAGS6 = 0
    }
}
