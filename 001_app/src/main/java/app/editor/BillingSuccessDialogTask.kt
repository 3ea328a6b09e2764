/*
 * Shows a success alert titled with the app name, built on the billing object's context.
 */
package app.editor

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Billing

class BillingSuccessDialogTask(private val billing: Billing) : suspend (CoroutineScope) -> Unit {
    /**
     * The second argument is ignored.
     */
    constructor(billing: Billing, unused: Any?) : this(billing)

    /**
     * As a suspend block it just calls run in the caller's coroutine, so the scope must dispatch
     * on the main thread for the dialog to show.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run() {
        val ab = AlertDialog.Builder(billing.context)

        ab.setTitle(R.string.app_name)
        ab.setMessage(R.string.alert_success)
        // OK runs BillingResultOkListener with action 3 for this billing object.
        ab.setPositiveButton(R.string.label_ok, BillingResultOkListener(billing,3))
        ab.show()
    }
}
