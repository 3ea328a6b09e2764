/*
 * Builds the file settings screen. It binds summaries for the startup, charset and line-break
 * lists and chooses the storage-access switch's text and change handler by Android version.
 * updateStorageState(Boolean) is the shared piece: it runs at the end of onCreatePreferences with
 * the stored "USE_SAF" value, and being public it can be called again with a new value. It
 * disables the default-file and extension entries while storage access is on, and shows the
 * clear-URI entry only when a storage URI is saved. Both picker launchers are created by property
 * initializers, so they exist from construction.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import android.net.Uri
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.backup.FilePreferenceClickListener
import app.filepicker.contract.PickerContract
import app.datastore.DispatchLambda
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.CoroutineUtils
import app.settings.ActionCallback
import util.PreferenceUtils
import config.AppFlags

@Suppress("DEPRECATION")
class FilePreferenceFragment : BasePreferenceFragmentCompat() {

    val cloudPickerLauncher =
        CoroutineUtils.registerForResult(this, PickerContract(6))

    val directoryPickerLauncher =
        CoroutineUtils.registerForResult(this, PickerContract(9))

    val settingsLazy = lazy(DispatchLambda(this, 13))

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireActivity()

        var pref: Preference?
        var sw: SwitchPreferenceCompat?

        addPreferencesFromResource(R.xml.pref_file)
        setHasOptionsMenu(true)
        pref = findPreference("KEY_STARTUP_ACTION")
        // The !! makes a missing key fail with NullPointerException during creation, so these four
        // keys must exist in pref_file.
        PreferenceUtils.bindSummaryToValue(pref!!)
        pref = findPreference("CHARSET_OPEN")
        PreferenceUtils.bindSummaryToValue(pref!!)
        pref = findPreference("CHARSET_SAVE")
        PreferenceUtils.bindSummaryToValue(pref!!)
        pref = findPreference("LINEBREAK_SAVE")
        PreferenceUtils.bindSummaryToValue(pref!!)
        sw = findPreference("USE_SAF")
        if (sw != null) {
            // Each branch pairs a summary text with its own change handler, so the two must be
            // changed together.
            if (AppFlags.isAndroidR) {
                sw.setSummary(R.string.summary_use_saf_r_or_later)
                sw.onPreferenceChangeListener = ActionCallback(10, this, sw)
            } else {
                sw.setSummary(R.string.summary_use_saf)
                sw.onPreferenceChangeListener = FilePreferenceClickListener(this, 0)
            }
        }

        pref = findPreference("CRETAE_BACKUP")
        if (pref != null) {
            // Shown only when scoped storage is not in use.
            pref.isVisible = !AppFlags.useScopedStorage
        }

        pref = findPreference("btn_default_new_file")
        pref?.onPreferenceClickListener = FilePreferenceClickListener(this, 1)

        pref = findPreference("btn_clear_storage_uri")
        pref?.onPreferenceClickListener = FilePreferenceClickListener(this, 2)

        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val isUseSaf = sp.getBoolean("USE_SAF", false)
        // A never-saved switch reads as false, so the first launch starts with both entries
        // enabled.
        updateStorageState(isUseSaf)

    }

    /**
     * When b is true, both entries are disabled and given the R-or-later summary. When b is false,
     * they are enabled: the new-file entry loses its summary and the extension entry shows the
     * stored extension.
     */
    fun updateStorageState(b: Boolean) {
        findPreference<Preference>("btn_default_new_file")?.let { p ->
            p.isEnabled = !b
            if (b) {
                p.setSummary(R.string.summary_default_directory_r_or_later)
            } else {
                p.summary = null
            }
        }

        findPreference<Preference>("DEFAULT_EXTENSION")?.let { p ->
            p.isEnabled = !b
            if (b) {
                p.setSummary(R.string.summary_default_directory_r_or_later)
            } else {
                val sp = PreferenceManager.getDefaultSharedPreferences(p.context)
                // Falls back to an empty summary when no extension is stored.
                p.summary = sp.getString("DEFAULT_EXTENSION", "")
            }
        }

        findPreference<Preference>("btn_clear_storage_uri")?.let { p ->
            var hasUri = false
            // Without scoped storage, hasUri stays false and the entry is hidden whatever is
            // stored.
            if (AppFlags.useScopedStorage) {
                val context = p.context
                context.contentResolver

                val sp = context.getSharedPreferences("storage", 0)
                val uri = sp.getString("storage_uri", null)
                // Only presence is tested. Uri.parse does not validate its input, so any stored
                // string counts as a URI.
                val rootUri = if (uri == null) null else Uri.parse(uri)
                hasUri = rootUri != null
            }
            p.isVisible = (
                hasUri
            )
        }
    }

    companion object {
        const val DEFAULT_FLAGS3 = 0
    }
}
