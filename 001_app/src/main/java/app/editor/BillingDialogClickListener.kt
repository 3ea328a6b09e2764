/*
 * Starts the purchase flow for one product when a view is clicked, then closes the billing dialog
 * held by the given Billing.
 */
package app.editor

import android.view.View
import com.android.billingclient.api.ProductDetails
import jp.sysara.pandora.jotaplus.Billing

class BillingDialogClickListener(
    private val billing: Billing,
    private val request: ProductDetails,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The purchase is launched before the dialog is dismissed.
                Billing.launchPurchase(billing, request)
                billing.dialog.dismiss()
            }
            else -> {
                Billing.launchPurchase(billing, request)
                billing.dialog.dismiss()
            }
        }
    }
}
