/*
 * Builds the wallpaper and theme settings page. It fills the THEME list with labels and values
 * that depend on the Android version. It then wires the wallpaper, colour and sample-image buttons
 * to WallpaperPreferenceListener codes and keeps the wallpaper summaries current through
 * updateWallpaperPreviews. Custom wallpaper buttons only get listeners once LicenseManager reports
 * activation; two sponsor entries are hidden through their string resources.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import android.os.Build
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import app.filepicker.contract.PickerContract
import app.backup.LicenseManager
import app.backup.WallpaperPreferenceListener
import util.PreferenceUtils

class WallpaperPreferenceFragment : BasePreferenceFragmentCompat() {

    /**
     * Both launchers are fields, so they exist from construction onward, before any preference
     * click.
     */
    val wallpaperLauncher = CoroutineUtils.registerForResult(this, PickerContract(10))
    val colorLauncher = CoroutineUtils.registerForResult(this, PickerContract(8))

    private val licenseManagerLazy = lazy {
        LicenseManager(requireContext())
    }

    fun getLicenseManager(): LicenseManager {
        return licenseManagerLazy.value
    }

    val licenseManager: LicenseManager
        /**
         * Renamed on the JVM so this getter does not clash with the getLicenseManager function;
         * both return the same lazy instance.
         */
        @JvmName("licenseManagerOf") get() = licenseManagerLazy.value

    override fun onCreatePreferences(savedInstanceState: Bundle?, s: String?) {
        addPreferencesFromResource(R.xml.pref_wallpaper)
        setHasOptionsMenu(true)

        val names = ArrayList(arrayListOf<String>(
            getString(R.string.label_background_light),
            getString(R.string.label_background_lightblue),
            getString(R.string.label_background_lightgreen),
            getString(R.string.label_background_lightpink),
            getString(R.string.label_background_dark),
            getString(R.string.label_background_darkblue),
            getString(R.string.label_background_darkgreen),
            getString(R.string.label_background_darkpink)))

        // Must stay index-aligned with names: position i in both lists describes the same theme.
        val values = arrayListOf("lightgray","default","lightgreen","lightpink","darkgray","black","darkgreen","darkpink")

        val sdkVersion = Build.VERSION.SDK_INT
        // Inserts at index 0 in both lists, which keeps the label/value pairing intact.
        if (sdkVersion >= 29) {
            names.addAll(0,
                arrayListOf<String>(
                    getString(R.string.label_background_daynightgray),
                    getString(R.string.label_background_daynightblue),
                    getString(R.string.label_background_daynightgreen),
                    getString(R.string.label_background_daynightpink)))

            values.addAll(0,
               arrayListOf("daynightgray","daynightblue","daynightgreen","daynightpink"))

        }
        // Also inserts at index 0, so on API 31 the list has 13 entries: daynightmaterialyou, then
        // the four daynight ones, then the original eight.
        if (sdkVersion >= 31) {
            names.addAll(0,arrayListOf<String>(getString(R.string.label_background_daynightmaterialyou)))

            values.addAll(0,arrayListOf("daynightmaterialyou"))

        }
        (findPreference<Preference>("THEME") as ListPreference?)?.let {
            it.setEntries(names.toTypedArray<CharSequence>())
            it.entryValues = values.toTypedArray<CharSequence>()
            // Bound after entries and values are set, so the summary can show the matching label.
            PreferenceUtils.bindSummaryToValue(it)
            it.onPreferenceChangeListener = WallpaperPreferenceListener(this,0)
        }

        // A missing KEY_WALLPAPER_TRANSPARENCY preference makes the !! throw.
        PreferenceUtils.bindSummaryToValue(findPreference<Preference>("KEY_WALLPAPER_TRANSPARENCY")!!)

        findPreference<Preference>("btn_wallpaper_portrait")?.let {

            // Without activation no click listener is attached here, so tapping does nothing from
            // this fragment.
            if(LicenseManager.isActivated()){
                it.onPreferenceClickListener = WallpaperPreferenceListener(this,11)
            }
            // Each call refreshes both wallpaper summaries, so this runs whenever either button
            // exists.
            updateWallpaperPreviews()
        }
        findPreference<Preference>("btn_wallpaper_landscape")?.let {
            if(LicenseManager.isActivated()){
                it.onPreferenceClickListener = WallpaperPreferenceListener(this,13)
            }
            updateWallpaperPreviews()
        }

        findPreference<Preference>("btn_clear_wallpaper")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,14)
        }
        findPreference<Preference>("btn_text_color")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,15)
        }

        (findPreference<Preference>("category_free_wallapaer") as PreferenceCategory?)?.let {
            it.isVisible = true
        }

        findPreference<Preference>("btn_jotagirl_1")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,16)
        }
        findPreference<Preference>("btn_jotagirl_2")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,17)
        }
        findPreference<Preference>("btn_jotagirl_3")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,18)
        }
        findPreference<Preference>("btn_jotagirl_4")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,19)
        }
        findPreference<Preference>("btn_jotagirl_5")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,20)
        }
        findPreference<Preference>("btn_jotagirl_6")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,1)
        }

        findPreference<Preference>("btn_sample_artist01")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,2)
        }
        findPreference<Preference>("btn_sample_artist02")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,3)
        }
        findPreference<Preference>("btn_sample_artist03")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,4)
        }
        findPreference<Preference>("btn_sample_artist04")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,5)
        }

        findPreference<Preference>("btn_ioandtar01")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,6)
        }
        findPreference<Preference>("btn_ioandtar02")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,7)
        }
        findPreference<Preference>("btn_ioandtar03")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,8)
        }
        findPreference<Preference>("btn_ioandtar04")?.let {
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,9)
        }

        findPreference<Preference>("btn_title_jotatan_goods")?.let {
            // A string resource defined as exactly "." hides this entry, letting a resource
            // configuration drop it.
            it.isVisible =  getString(R.string.title_jotatan_goods) != "." 
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,10)
        }

        findPreference<Preference>("btn_pr_sample_studio")?.let {
            it.isVisible =  getString(R.string.title_pr_lennon_design) != "." 
            it.onPreferenceClickListener = WallpaperPreferenceListener(this,12)
        }
    }

    /**
     * Summaries come from the license manager: false for the portrait button and true for the
     * landscape one.
     */
    fun updateWallpaperPreviews() {
        findPreference<Preference>("btn_wallpaper_portrait")?.let {
            it.summary =  getLicenseManager().getWallpaperSummary(false) 
        }
        findPreference<Preference>("btn_wallpaper_landscape")?.let {
            it.summary =  getLicenseManager().getWallpaperSummary(true) 
        }
    }

    companion object {
        const val defaultCode = 0
    }
}
