/*
 * Shows an alert, titled with the app name, whose message is the alert_error text followed by the
 * numeric msg code. Its OK button runs BillingResultOkListener mode 2.
 */
package app.editor

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Billing

class BillingErrorAction(val billing: Billing, val msg: Int) : suspend (CoroutineScope) -> Unit {
	constructor(billing: Billing, msg: Int, unused: Any?) : this(billing, msg)

	override suspend fun invoke(scope: CoroutineScope) = execute()

	suspend fun execute() {
		with (billing) {
			AlertDialog.Builder(dialogContext).apply {
				setTitle(R.string.app_name)
				// For example, msg 7 appends "7" straight after the error text, with no separator.
				setMessage(StringBuilder(getString(R.string.alert_error)).append(msg).toString())
				setPositiveButton(R.string.label_ok, BillingResultOkListener(billing, 2))
				show()
			}
		}
	}
}
