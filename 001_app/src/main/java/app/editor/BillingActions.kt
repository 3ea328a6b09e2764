package app.editor

import android.content.DialogInterface
import jp.sysara.pandora.jotaplus.Billing
import jp.sysara.pandora.text.CoroutineUtils
import lifecycle.activityScope

// The purchase screen's dialogs under the names the billing callbacks use.
/** Shown when the user cancelled the purchase (response code 1). */
typealias BillingBillingServiceDisconnectedError = BillingCancelAction
/** Shown when the billing service could not be set up: "alert_error" and the response code. */
typealias BillingResponseCoroutine = BillingErrorAction

/**
 * OK of the purchase screen's result dialogs: kind 1 (cancelled) and 2 (error) close the screen;
 * kind 3 (purchase confirmed) shows the products again with their purchased state.
 */
class ExportTask(private val billing: Billing, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 3) {
            CoroutineUtils.launch(billing.activityScope(), null, BillingButtonsCoroutine(billing, null), 3)
        } else {
            billing.finish()
        }
    }
}
