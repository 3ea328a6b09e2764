/*
 * Acts on OK of a purchase result dialog by the kind given at construction, ignoring which button
 * was pressed.
 */
package app.editor

import android.content.DialogInterface
import jp.sysara.pandora.jotaplus.Billing
import jp.sysara.pandora.text.CoroutineUtils
import androidx.lifecycle.lifecycleScope

/**
 * OK of the purchase screen's result dialogs: kind 1 (cancelled) and 2 (error) close the screen;
 * kind 3 (purchase confirmed) shows the products again with their purchased state.
 */
class BillingResultOkListener(private val billing: Billing, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 3) {
            // Runs BillingButtonsCoroutine in the screen's lifecycleScope, so the work is tied to
            // the screen's lifecycle; every kind but 3 finishes the screen instead.
            CoroutineUtils.launch(billing.lifecycleScope, null, BillingButtonsCoroutine(billing, null), 3)
        } else {
            billing.finish()
        }
    }
}
