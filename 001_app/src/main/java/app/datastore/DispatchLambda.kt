/*
 * Packs many unrelated no-argument actions into one function object: kind picks a branch, which
 * casts receiver to the type that branch needs and then either builds and returns an object or
 * performs a side effect and returns Unit. A receiver of the wrong type for its kind throws
 * ClassCastException.
 */
package app.datastore

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.ItemTouchHelper
import app.backup.LicenseManager
import app.billing.PurchaseRestorer
import app.editor.EditorFragment
import app.editor.LicenseFlags
import app.editor.RecentFiles
import app.editor.WindowSizeHelper
import app.filepicker.contract.DataSetAdapter
import app.filepicker.contract.DragSwipeCallback
import app.theme2.ThemeManager
import jp.sysara.pandora.jotaplus.JotaActivity
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity
import jp.sysara.pandora.settings.AboutPreferenceFragment
import jp.sysara.pandora.settings.FilePreferenceFragment
import jp.sysara.pandora.settings.FontPreferenceFragment
import jp.sysara.pandora.settings.MiscPreferenceFragment
import jp.sysara.pandora.settings.ViewPreferenceFragment
import jp.sysara.pandora.settings.VtextPreferenceFragment
import jp.sysara.pandora.settings.WallpaperPreferenceFragment

class DispatchLambda(val receiver : Any, val kind : Int) : () -> Any? {
    override fun invoke(): Any? {
        // Kinds 3 through 19 have their own branches; any other value, such as 2 or 20, reaches
        // the else branch.
        when (kind) {
            3-> {
                // The flag is set before the broadcast, so it stays set even if sending fails.
                LicenseFlags.vtextLicensed = true
                val context: Context = receiver as Application
                val intent = Intent("jp.gr.aqua.jotaplus.beta.action_vtext_license")
                // Setting a component makes the broadcast explicit, so it reaches only the named
                // class in that package.
                intent.component = ComponentName("jp.gr.aqua.jotaplus.beta",
                    "jp.sysara.pandora.jotaplus.BetaReceiver")
                context.sendBroadcast(intent)
            }
            4-> {
                val restorer = receiver as PurchaseRestorer
                // Both SKUs are restored with the same restorer, in this order.
                PurchaseRestorer.restoreSku(restorer, "sku_vtext")
                PurchaseRestorer.restoreSku(restorer, "sku_vtext_donation")
            }
            5-> {
                // Each call builds a new ThemeManager; nothing is cached.
                return ThemeManager(receiver as JotaActivity)
            }
            6 -> {
                return LicenseManager(receiver as JotaTextEditor)
            }
            7 -> {
                return EditorFragment(receiver as Main)
            }
            8 -> {
                // Opens the private preferences file named history of the activity held by
                // RecentFiles.
                return (receiver as RecentFiles).activity.getSharedPreferences("history", Context.MODE_PRIVATE)
            }
            9 -> {
                (receiver as SettingsToolbarActivity).refresh()
            }
            10 -> {
                return LicenseManager((receiver as WindowSizeHelper).activity)
            }
            11 -> {
                // requireActivity throws IllegalStateException when the fragment is not attached,
                // and this applies to each fragment branch here.
                return LicenseManager((receiver as AboutPreferenceFragment).requireActivity())
            }
            12 -> {
                (receiver as SwitchPreferenceCompat).isChecked = false
            }
            13 -> {
                return LicenseManager((receiver as FilePreferenceFragment).requireActivity())
            }
            14 -> {
                return LicenseManager((receiver as FontPreferenceFragment).requireActivity())
            }
            15 -> {
                return LicenseManager((receiver as MiscPreferenceFragment).requireActivity())
            }
            16 -> {
                // Reads the app-wide default preferences for the context the LicenseManager holds.
                return PreferenceManager.getDefaultSharedPreferences((receiver as LicenseManager).context)
            }
            17 -> {
                return LicenseManager((receiver as ViewPreferenceFragment).requireActivity())
            }
            18 -> {
                return LicenseManager((receiver as VtextPreferenceFragment).requireActivity())
            }
            19 -> {
                return LicenseManager((receiver as WallpaperPreferenceFragment).requireActivity())
            }
            else -> {
                // The same adapter fills both callback arguments.
                val adapter = receiver as DataSetAdapter
                return ItemTouchHelper(DragSwipeCallback(adapter, adapter))
            }
        }
        // Reached only by kinds 3, 4, 9 and 12, which return nothing of their own.
        return Unit
    }
}
