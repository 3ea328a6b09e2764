/*
 * Handles a tap on the connector list by showing a dialog that offers the right next step for the
 * chosen connector. Position 0 is ignored. Any other position is read from the activity's
 * connectors list. The dialog shows logout when the connector is installed and logged in, login
 * when it is installed but not logged in, and install when it is missing. Each button is backed by
 * an AdapterAction that carries an integer code telling which action was chosen.
 */
package app.editor

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class AdapterDialogListener(private val activity: FileSelectorActivity, private val isTrialVersion: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == 0) {
            return
        }
        // The message is shown without returning, so the connector dialog is still built
        // afterwards.
        if( !isTrialVersion ){
            activity.showMessage(null,R.string.message_trial_error_cloud,false)
        }
        val ab = AlertDialog.Builder(activity)

        ab.setTitle(R.string.label_adapters)
        // which indexes activity.connectors directly, so list positions must follow that list's
        // order.
        val ai = activity.connectors[which]
        // The connector's display name is filled into every message and into the about button
        // label.
        val name = ai.displayName
        val about = activity.getString(R.string.adapter_btn_about, name)
        val mesLoggedin = activity.getString(R.string.adapter_msg_loggedin, name)
        val mesNotLoggedin = activity.getString(R.string.adapter_msg_not_loggedin, name)
        val mesNotInstalled = activity.getString(R.string.adapter_msg_not_installed, name)
        val installed = ai.installed
        val url = ai.urlSignup
        if (installed) {
            if (ai.loggedIn) {
                ab.setMessage(mesLoggedin)
                // Code 0 is passed for the logout action.
                ab.setPositiveButton(
                    R.string.adapter_btn_logout,
                    AdapterAction(
                        activity,
                        ai,
                        0
                    )
                )
                // A null listener lets the cancel button only dismiss the dialog.
                ab.setNegativeButton(R.string.label_cancel, null)
            } else {
                ab.setMessage(mesNotLoggedin)
                // Code 1 is passed for login; codes 2 to 4 below use the constructor that takes
                // the connector first.
                ab.setPositiveButton(
                    R.string.adapter_btn_login,
                    AdapterAction(
                        activity,
                        ai,
                        1
                    )
                )
                // The about button appears only when the connector has a non-empty signup URL.
                if (url.isNotEmpty()) {
                    ab.setNeutralButton(
                        about,
                        AdapterAction(
                            ai,
                            activity,
                            2
                        )
                    )
                }
            }
        } else {
            ab.setMessage(mesNotInstalled)
            // Code 3 is passed for install and code 4 for the about button in the not-installed
            // case.
            ab.setPositiveButton(
                R.string.adapter_btn_install,
                AdapterAction(
                    ai,
                    activity,
                    3
                )
            )
            if (url.isNotEmpty()) {
                ab.setNeutralButton(
                    about,
                    AdapterAction(
                        ai,
                        activity,
                        4
                    )
                )
            }
        }
        ab.show()
    }
}
