/*
 * Receives Play Billing results for a Billing activity and turns them into state changes and UI
 * coroutines on that activity. On purchase updates with code 0, purchases that are not yet
 * acknowledged get acknowledged. Each acknowledgement then refreshes the activity and launches
 * BillingButtonsCoroutine. Purchase queries rebuild billing.ownedProducts and launch
 * BillingSuccessDialogTask, and product-detail results store the list and refresh. UI work goes
 * through CoroutineUtils.launch on billing.lifecycleScope, and the launches from purchase updates
 * and acknowledgements are skipped once the activity is finishing.
 */
package app.editor

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import jp.sysara.pandora.jotaplus.Billing
import jp.sysara.pandora.text.CoroutineUtils
import androidx.lifecycle.lifecycleScope
import org.json.JSONObject

class BillingCallbacks(private val billing: Billing) : PurchasesUpdatedListener, PurchasesResponseListener,
    ProductDetailsResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Implement in order to process purchases.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    )
    {
        val responseCode = billingResult.responseCode

        // Code 0 processes purchases. Unless the activity is finishing, code 1 launches
        // BillingCancelAction and other codes launch BillingErrorAction with
        // the code.
        when (responseCode) {
            0 -> {
                purchases?.forEach { purchase ->
                    val jsonData = JSONObject(purchase.originalJson)
                    // A purchase with no purchaseState field is read as 1, so it goes on to the
                    // acknowledgement check like any state other than 4.
                    val isPurchased = jsonData.optInt("purchaseState", 1)
                    if (isPurchased != 4) {
                        // if purchase is approved but not acknowledged
                        if (!jsonData.optBoolean(
                                "acknowledged",
                                true
                            )
                        ) {
                            // The "token" field is preferred, with "purchaseToken" as the fallback
                            // when it is absent.
                            val token =
                                jsonData.optString(
                                    "token",
                                    jsonData.optString("purchaseToken")
                                )
                            if (token == null) {
                                throw IllegalArgumentException("Purchase token must be set")
                            }
                            // acknowledge the purchase
                            billing.billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                                BillingCallbacks(billing)
                            )
                        }
                    } else {
                        jsonData.optInt("purchaseState", 1)
                    }
                }
            }
            1 ->
            {
                if (!billing.isFinishing) {
                    CoroutineUtils.launch(
                        billing.lifecycleScope,
                        null, BillingCancelAction(billing, null), 3
                    )
                }
            }
            else -> {
                if (!billing.isFinishing) {
                    CoroutineUtils.launch(
                        billing.lifecycleScope,
                        null, BillingErrorAction(billing, responseCode, null), 3
                    )
                }
            }

        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        when(billingResult.responseCode){
            0 -> {
                // The map is cleared before it is refilled, so products missing from the latest
                // query drop out. A purchase with several products marks each of its ids as owned.
                billing.ownedProducts.clear()
                for (purcus in purchases) {
                    for (pid in purcus.products) {
                        billing.ownedProducts[pid] = true
                    }
                }
            }
        }
        // This launch runs for every response code and is not guarded by isFinishing. On a failed
        // query, ownedProducts keeps its previous contents.
        CoroutineUtils.launch(
            billing.lifecycleScope,
            null, BillingSuccessDialogTask(billing, null), 3
        )
    }
    /**
     * Delegates to the public method so the same handling can also be called directly.
     */
    override fun onAcknowledgePurchaseResponse(ackResult: BillingResult) = onAcknowledgeResponse(ackResult)

    /**
     * ackResult is never read, so refresh and the button update run whether the acknowledgement
     * succeeded or failed.
     */
    fun onAcknowledgeResponse(ackResult: BillingResult) {
        billing.refresh()
        TextPositions.undoEnabled = true
        if (!billing.isFinishing) {
            CoroutineUtils.launch(
                billing.lifecycleScope,
                null, BillingButtonsCoroutine(billing, null), 3
            )
        }
    }

    override fun onProductDetailsResponse(pBillingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        val responseCode = pBillingResult.responseCode

        // On any failure code the previous productDetails stays in place and no refresh happens.
        if (responseCode != 0) {
            return
        }

        // The list is stored before refresh so that the refresh sees the new details.
        billing.productDetails = productDetailsList
        billing.refresh()
    }
}
