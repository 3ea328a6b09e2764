package app.editor

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams
import androidx.lifecycle.lifecycleScope
import jp.sysara.pandora.jotaplus.Billing
import jp.sysara.pandora.text.CoroutineUtils

/**
 * Handles a billing result in one of two modes picked by kind. Kind 0 treats target as a Billing
 * and starts the product query. Any other kind treats target as a no-argument callback.
 */
class BillingResultListener(
    val target: Any,
    val kind: Int
) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {}

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (kind) {
            0 -> {
                val response = billingResult.responseCode
                // A response code of 0 means success. Any other code is passed to
                // BillingErrorAction.
                if (response == 0) {
                    val billing = target as Billing
                    val skuList = Billing.productIds
                    // The builders refuse a null id or an empty list, so no partial list is ever sent.
                    val products = skuList.map {
                        QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType("inapp").build()
                    }
                    launchSkuRequest(billing, QueryProductDetailsParams.newBuilder().setProductList(products).build())
                } else {
                    val billing = target as Billing
                    // Nothing is reported once the activity is finishing.
                    if (!billing.isFinishing) {
                        CoroutineUtils.launch(billing.lifecycleScope, null, BillingErrorAction(billing, response));
                    }
                }
            }
            else -> {
                // The callback runs only on success. Failures are dropped in this mode.
                if (billingResult.responseCode == 0) {
                    val cb = target as () -> Unit
                    cb.invoke()
                }
            }
        }
    }

    // Queries the details of all in-app products; the client answers the callbacks exactly once.
    private fun launchSkuRequest(billing: Billing, params: QueryProductDetailsParams) {
        billing.billingClient.queryProductDetailsAsync(params, BillingCallbacks(billing))
    }
}
