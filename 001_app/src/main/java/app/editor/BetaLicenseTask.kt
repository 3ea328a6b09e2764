/*
 * Runs one of two jobs, chosen by mode, when invoked as a no-argument function. Mode 0 sends a
 * broadcast to one fixed receiver component and returns Unit. Any other mode returns the result of
 * StorageManager2.copyNonNullPreferences for the app's default shared preferences.
 */
package app.editor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import app.storage.StorageManager2

class BetaLicenseTask(private val context: Context,
                       private val mode: Int) : () -> Any?
{
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                // Notify the receiver of the beta package about the license
                val intent = Intent("jp.gr.aqua.jotaplus.beta.action_vtext_license").apply {
                    // Setting an explicit component means the broadcast goes only to that one
                    // receiver class, not to every app that listens for the action.
                    component = ComponentName(
                        "jp.gr.aqua.jotaplus.beta",
                        "jp.sysara.pandora.jotaplus.BetaReceiver",
                    )
                }
                context.sendBroadcast(intent)
                return Unit
            }
            else -> {
                val keybytes = KeyBytes.keyBytes
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                return StorageManager2.copyNonNullPreferences(sp)
            }
        }
    }
}
