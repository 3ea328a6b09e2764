/*
 * Handles clicks and changes on the file settings screen. A click with action 1 launches the
 * directory picker starting from the saved DEFAULT_FOLDER, and any other action shows a yes/no
 * dialog. A change reports the new switch value to the fragment. The picker result goes to
 * UriResultCallback and the dialog's yes to MiscDialogClickListener, and both are given the same
 * LicenseManager.
 */
package app.backup

import androidx.preference.Preference
import app.filepicker.contract.PickDirectoryContractParams
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.FilePreferenceFragment
import jp.sysara.pandora.text.CoroutineUtils

class FilePreferenceClickListener(
    private val fragment:FilePreferenceFragment,
    private val action:Int): Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (action) {
            1 -> {
                // settingsLazy is cast to LicenseManager, and the cast throws ClassCastException
                // if it holds another type.
                val s = fragment.settingsLazy.value as LicenseManager
                // With no folder chosen yet, the picker starts at its own default place
                val raw = s.getPrefs().getString("DEFAULT_FOLDER", null)
                // The picked folder is delivered later to UriResultCallback with code 0, so this
                // click only starts the picker.
                CoroutineUtils.launchForResult(
                    fragment.directoryPickerLauncher,
                    PickDirectoryContractParams(raw),
                    UriResultCallback(s, 0)
                )
            }
            else -> {
                val s = fragment.settingsLazy.value as LicenseManager
                val builder = AlertDialog.Builder(s.context)
                builder.setTitle(R.string.label_clear_storage_uri)
                builder.setMessage(R.string.message_clear_storage_uri)
                builder.setPositiveButton(
                    R.string.label_yes,
                    MiscDialogClickListener(s, 2)
                )
                // A null listener lets No simply dismiss the dialog with nothing changed.
                builder.setNegativeButton(R.string.label_no, null)
                builder.show()
            }
        }
        return true
    }

    override fun onPreferenceChange(pref: Preference, new: Any): Boolean {
        // The cast only succeeds for a preference whose value is a Boolean, and returning true
        // lets the new value be stored.
        val b = new as Boolean
        fragment.updateStorageState(b)
        return true
    }
}
