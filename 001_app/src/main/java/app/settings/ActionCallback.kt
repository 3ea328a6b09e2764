/*
 * Reacts to changes of three settings by branching on the numeric kind given at construction. Kind
 * 10 handles a switch: it passes the new value to the file fragment's storage state and, when the
 * value is false and no folder URI is saved, shows a permission dialog and refuses the change.
 * Kind 11 handles the font list: the external entry launches a document picker, while any other
 * value deletes the external font in the fragment's lifecycle scope and refreshes the summary.
 * Every other kind checks the toolbar for a ruby item, asks about the toolbar when none is found,
 * and then refreshes the summary.
 */
package app.settings

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.backup.DeleteExternalFontAction
import app.backup.LicenseManager
import app.datastore.DispatchLambda
import app.editor.ToolbarPresetListener
import app.filepicker.contract.OpenDocumentParams
import app.rescue.DialogClickListener
import app.storage.StorageManager2
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.FilePreferenceFragment
import jp.sysara.pandora.settings.FontPreferenceFragment
import jp.sysara.pandora.text.CoroutineUtils
import util.PreferenceUtils

/**
 * Change listener of three settings; `kind` picks the branch, and `first`/`second` are cast to
 * that branch's types, so a pair built for the wrong kind fails with a ClassCastException.
 */
class ActionCallback(
    val kind: Int,
    val first: Any,
    val second: Any
) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any
    ): Boolean = when (kind) {
        10 -> {
            val pref = first as FilePreferenceFragment
            val spUseCloudStorage = second as SwitchPreferenceCompat
            pref.updateStorageState(newValue as Boolean)
            // Only a false value depends on a saved folder; a true value is accepted at once.
            if (newValue == false) {
                val licenseManager = pref.settingsLazy.value as LicenseManager
                val onSuccess = DispatchLambda(spUseCloudStorage, 12)
                val launcher = pref.cloudPickerLauncher
                val context = licenseManager.context
                context.contentResolver
                val storageUri = context.getSharedPreferences("storage", 0).getString("storage_uri", null)
                // Any non-null string stored under "storage_uri" in the "storage" preferences
                // parses to a non-null Uri, so the change is accepted.
                if ((if (storageUri != null) Uri.parse(storageUri) else null) != null) {
                    true
                } else {
                    val builder = AlertDialog.Builder(licenseManager.context)
                    builder.setIcon(R.mipmap.icon)
                    builder.setTitle(R.string.app_name)
                    builder.setMessage(R.string.msg_request_folder_permission_r_or_later)
                    // With no negative button and cancel disabled, the dialog can only be closed
                    // with OK.
                    builder.setCancelable(false)
                    builder.setPositiveButton(
                        R.string.label_ok,
                        DialogClickListener(launcher, licenseManager, onSuccess, 1)
                    )
                    builder.show()
                    // Returning false keeps the switch at its old value; the OK handler receives
                    // the launcher and onSuccess, which is built around the switch.
                    false
                }
            } else {
                true
            }
        }
        11 -> {
            val pref = first as FontPreferenceFragment
            val lp = second as ListPreference
            // For the external entry the summary is not set here; the picker result goes to a
            // CallbackLambda holding the fragment and the list.
            if ("EXTERNAL" == newValue) {
                CoroutineUtils.launchForResult(pref.fontPickerLauncher, OpenDocumentParams(), CallbackLambda(4, pref, lp))
            } else {
                CoroutineUtils.launch(pref.lifecycleScope, null, { val scope = this; with(DeleteExternalFontAction(pref)) { scope.invoke() } }, 3)
                PreferenceUtils.updateSummary(lp, newValue, "")
            }

            // The font branch always accepts the value, even before any picked file arrives.
            true
        }
        else -> {
            val activity = first as FragmentActivity
            val lp = second as ListPreference
            val rubyItems = StorageManager2.getToolbarItems(activity)
            var hasRuby = false
            for (ri in rubyItems) {
                // A ruby item counts only when an entry equals exactly "RUBY:".
                if (ri == "RUBY:") {
                    hasRuby = true
                    break
                }
            }
            // The No button does nothing, and the value is accepted whatever the answer.
            if (!hasRuby) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.label_ruby)
                builder.setMessage(R.string.question_toolbar_for_ruby)
                builder.setPositiveButton(R.string.label_yes, ToolbarPresetListener(rubyItems, activity, 0))
                builder.setNegativeButton(R.string.label_no, null)
                builder.show()
            }
            PreferenceUtils.updateSummary(lp, newValue, "")
            true
        }
    }
}
