/*
 * Handles clicks on the vertical-view preferences, with one action for each flags value. The
 * license manager is read lazily, only inside the branch that needs it. The description and offer
 * branches only build alert dialogs, and the offer's positive button goes to
 * MiscDialogClickListener with code 8. The settings branch sends an explicit intent to the viewer
 * package. The toolbar branch scans the saved toolbar items before offering ToolbarPresetListener,
 * and the restore branch connects a PurchaseRestorer.
 */
package app.backup

import android.content.Intent
import android.widget.Toast

import androidx.preference.Preference

import app.datastore.DispatchLambda
import app.editor.InstallState
import app.editor.PackageChecker
import app.editor.ToolbarPresetListener
import app.storage.StorageManager2

import app.billing.PurchaseRestorer
import androidx.appcompat.app.AlertDialog

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.VtextPreferenceFragment

/**
 * flags: 0 shows a description, 1 opens the viewer's settings, 2 adds the toolbar entry, 3 shows
 * the vertical-view offer, and any other value restores the purchases.
 */
class VtextPreferenceClickListener(
    private val fragment: VtextPreferenceFragment,
    private val flags: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (flags) {
            0 -> {
                val manager = fragment.licenseManagerLazy.value
                val builder = AlertDialog.Builder(manager.context)
                builder.setTitle(R.string.label_vertical_view)
                builder.setMessage(R.string.description_vtext)
                builder.setPositiveButton(R.string.label_ok, null)
                builder.show()
            }
            1 -> {
                val context = fragment.licenseManagerLazy.value.context
                // The intent is sent for any install state except NOT_INSTALL; if the viewer is
                // not installed, the click does nothing.
                if (PackageChecker().getInstallState(context) != InstallState.NOT_INSTALL) {
                    try {
                        // Both the action and the package are fixed, so only that one package can
                        // receive the intent.
                        val intent = Intent("jp.gr.aqua.jota.vtextviewer.ACTION_SETTINGS")
                        intent.setPackage("jp.gr.aqua.jota.vtextviewer")
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // the viewer may not offer its settings screen; nothing to do then
                    }
                }
            }
            2 -> {
                val context = fragment.licenseManagerLazy.value.context
                val list = StorageManager2.loadToolbarItems(context)
                // Only an exact match on VERTICALVIEW: counts. A match shows a toast and returns
                // early, so no second entry is offered.
                for (item in list) {
                    if (item == "VERTICALVIEW:") {
                        Toast.makeText(context, R.string.already_toolbar_for_vtext, Toast.LENGTH_LONG).show()
                        return true
                    }
                }
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.label_vertical_view)
                builder.setMessage(R.string.question_toolbar_for_vtext)
                // The same list that was just scanned goes to ToolbarPresetListener, together with
                // the value 1.
                builder.setPositiveButton(R.string.label_yes, ToolbarPresetListener(list, context, 1))
                builder.setNegativeButton(R.string.label_no, null)
                builder.show()
            }
            3 -> {
                val manager = fragment.licenseManagerLazy.value
                val builder = AlertDialog.Builder(manager.context)
                builder.setTitle(R.string.label_vertical_view)
                builder.setMessage(R.string.description_iap_vtext)
                builder.setPositiveButton(R.string.button_iap_vtext, MiscDialogClickListener(manager, 8))
                builder.setNegativeButton(R.string.label_cancel, null)
                builder.show()
            }
            else -> {
                val manager = fragment.licenseManagerLazy.value
                val restorer = PurchaseRestorer(manager.context)
                // The callback is given the same restorer that starts the connection, with code 4.
                restorer.startConnection(DispatchLambda(restorer, 4))
            }
        }
        // Both this path and the early toolbar return report the click as handled.
        return true
    }
}
