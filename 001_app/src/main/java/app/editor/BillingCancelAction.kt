/*
 * Shows an alert, titled with the app name, saying a purchase was cancelled. Invoking it as a
 * suspend coroutine lambda just runs execute, which builds the dialog on the billing object's
 * dialogContext.
 */
package app.editor

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Billing

class BillingCancelAction(val billing: Billing) : suspend (CoroutineScope) -> Unit {
	/**
	 * The second argument is ignored, so this builds the same action as the primary constructor.
	 */
	constructor(billing: Billing, unused: Any?) : this(billing)

	override suspend fun invoke(scope: CoroutineScope) = execute()

	suspend fun execute() {
		with (billing) {
			// Tells the user the purchase was cancelled; OK runs BillingResultOkListener mode 1.
			AlertDialog.Builder(dialogContext).apply {
				setTitle(R.string.app_name)
				setMessage(R.string.alert_cancelled)
				setPositiveButton(R.string.label_ok, BillingResultOkListener(billing, 1))
				show()
			}
		}
	}
}
