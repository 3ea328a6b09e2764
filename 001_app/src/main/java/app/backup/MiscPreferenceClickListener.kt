/*
 * Opens a dialog or a store page when one of the fragment's miscellaneous preferences is clicked,
 * according to the action code given at construction. Actions 0 and 1 ask for confirmation and
 * hand the OK button to MiscDialogClickListener, which clears the history file (code 10) or every
 * preference (code 3). Actions 2 and 4 confirm an export or an import and then start a document
 * picker through SafLaunchClickListener. Action 3 and any other code open the same store page.
 * Cancel buttons carry no listener, so they only dismiss the dialog.
 */
package app.backup

import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.MiscPreferenceFragment

class MiscPreferenceClickListener(
    val fragment: MiscPreferenceFragment,
    val action: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (action) {
            0 -> {
                val viewModel = fragment.getLicense()
                AlertDialog.Builder(viewModel.context).apply {
                    setMessage(R.string.msg_clear_history)
                    setTitle(R.string.label_clear_history)
                    setPositiveButton(R.string.label_ok, MiscDialogClickListener(viewModel, 10))
                    setNegativeButton(R.string.label_cancel, null)
                    show()
                }
            }
            1 -> {
                val viewModel = fragment.getLicense()
                AlertDialog.Builder(viewModel.context).apply {
                    setMessage(R.string.msg_init_setting)
                    setTitle(R.string.label_init)
                    setPositiveButton(R.string.label_ok, MiscDialogClickListener(viewModel, 3))
                    setNegativeButton(R.string.label_cancel, null)
                    show()
                }
            }
            2 -> {
                val viewModel = fragment.getLicense()
                val launcher = fragment.cloudPickerLauncher
                val context = viewModel.context
                AlertDialog.Builder(context).apply {
                    setMessage(context.getString(R.string.msg_export_preferences))
                    setTitle(R.string.label_export_preferences)
                    // Export uses cloudPickerLauncher with mode 1, which creates the export
                    // document and passes its URI to UriResultCallback mode 1.
                    setPositiveButton(R.string.label_ok, SafLaunchClickListener(launcher, viewModel, 1))
                    setNegativeButton(R.string.label_cancel, null)
                    show()
                }
            }
            3 -> {
                val viewModel = fragment.getLicense()
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey")
                )
                try {
                    // A failure to start the store, for example when no app handles the link, is
                    // ignored.
                    viewModel.context.startActivity(intent)
                } catch (e: Exception) {}
            }
            4 -> {
                val viewModel = fragment.getLicense()
                val launcher = fragment.fontPickerLauncher
                val context = viewModel.context
                AlertDialog.Builder(context).apply {
                    setMessage(context.getString(R.string.msg_import_preferences))
                    setTitle(R.string.label_import_preferences)
                    // Import uses fontPickerLauncher with mode 0, which opens an existing document
                    // and passes its URI to UriResultCallback mode 2.
                    setPositiveButton(R.string.label_ok, SafLaunchClickListener(launcher, viewModel, 0))
                    setNegativeButton(R.string.label_cancel, null)
                    show()
                }
            }
            else -> {
                val viewModel = fragment.getLicense()
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey")
                )
                try {
                    viewModel.context.startActivity(intent)
                } catch (e: Exception) {}
            }
        }
        // Returning true tells the preference framework that the click was handled, whatever the
        // action.
        return true
    }
}
