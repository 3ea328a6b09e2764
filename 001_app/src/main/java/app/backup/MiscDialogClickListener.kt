/*
 * Performs the action behind a dialog's positive button, chosen by the action code given at
 * construction. Codes 0, 5, 6 and 9 open a view intent for a store page or a URL from resources,
 * and 8 opens the Billing screen; a failure to start any of them is ignored. Codes 1, 2, 3, 4 and
 * 10 change shared preferences, 1 and 7 finish the activity, and any other code just reloads the
 * owner. Each branch returns right after its work, so only one action runs per click.
 */
package app.backup

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Billing

class MiscDialogClickListener(
    val owner: LicenseManager,
    val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val settings = owner
        when (action) {
            0 -> {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=jp.gr.aqua.mozc.external.keyboard")
                )
                try {
                    settings.activity.startActivity(intent)
                } catch (e: Exception) {}
                return
            }
            1 -> {
                // The hide flag is saved before the activity finishes.
                settings.getPrefs().edit().putBoolean("AQUAMOZC_PR_HIDE", true).apply()
                settings.activity.finish()
                return
            }
            2 -> {
                val context = settings.context
                // The whole "storage" file is cleared with commit, which finishes that write
                // before the switch to USE_SAF and the reload that follow.
                context.getSharedPreferences("storage", 0).edit().clear().commit()
                settings.getPrefs().edit().putBoolean("USE_SAF", true).apply()
                settings.reload()
                return
            }
            3 -> {
                // Every entry in the owner's preferences is removed before the reload; action 1 of
                // MiscPreferenceClickListener opens the dialog that leads here.
                settings.getPrefs().edit().clear().apply()
                settings.reload()
                return
            }
            4 -> {
                settings.getPrefs().edit().putInt("NeedChangeLog", -1).apply()
                return
            }
            5 -> {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey")
                )
                try {
                    settings.context.startActivity(intent)
                } catch (e: Exception) {}
                return
            }
            6 -> {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(settings.context.getString(R.string.url_lennon_design))
                )
                try {
                    settings.context.startActivity(intent)
                } catch (e: Exception) {}
                return
            }
            7 -> {
                settings.activity.finish()
                return
            }
            8 -> {
                try {
                    val context = settings.context
                    context.startActivity(Intent(context, Billing::class.java))
                } catch (e: Exception) {}
                return
            }
            9 -> {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(settings.context.getString(R.string.url_jotatan_goods))
                )
                try {
                    settings.context.startActivity(intent)
                } catch (e: Exception) {}
                return
            }
            10 -> {
                val context = settings.context
                // Only the "history" file is cleared, and a toast confirms it; action 0 of
                // MiscPreferenceClickListener leads here after its confirmation dialog.
                context.getSharedPreferences("history", 0).edit().clear().apply()
                LicenseManager.showToast(settings, null, R.string.toast_clear_history, true)
                return
            }
            else -> {
                settings.reload()
                return
            }
        }
    }
}
