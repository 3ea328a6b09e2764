/*
 * Connects a billing client and, once connected, acknowledges the owned in-app purchases of one
 * product. The client is built with the instance. restoreSku queries through it, so it belongs in
 * the callback passed to startConnection, after the client is connected.
 */
package app.billing

import android.content.Context
import app.editor.BillingResultListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import org.json.JSONObject

/**
 * Restores the vertical-view purchases (settings): connects to Google Play Billing and acknowledges
 * each owned purchase of a product. Without the Play Store the connection fails and nothing runs.
 */
class PurchaseRestorer(val context: Context) {
    /**
     * The purchase listener ignores every update; enablePendingPurchases is called because the
     * builder requires it.
     */
    val billingClient: BillingClient =
        BillingClient.newBuilder(context).setListener { _, _ -> }.enablePendingPurchases().build()

    /**
     * Runs [onReady] once the store is connected; a failed connection drops it.
     */
    fun startConnection(onReady: () -> Any?) {
        billingClient.startConnection(BillingResultListener({ onReady(); Unit }, 1))
    }

    companion object {
        /**
         * Acknowledges the user's purchases of [sku], if the store lists any.
         */
        @JvmStatic
        fun restoreSku(restorer: PurchaseRestorer, sku: String) {
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            // Only in-app purchases are queried. Only response code 0, BillingResponseCode.OK,
            // lets the loop run; any other code skips every acknowledgement.
            restorer.billingClient.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode != 0) return@queryPurchasesAsync
                // A purchase can list several products; it qualifies when sku is among them.
                for (purchase in purchases.filter { sku in it.products }) {
                    // "token" falls back to "purchaseToken" when absent
                    val token = JSONObject(purchase.originalJson).optString("token", purchase.purchaseToken)
                    // The acknowledgement result is ignored, so this code makes no second attempt.
                    restorer.billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { }
                }
            }
        }
    }
}
