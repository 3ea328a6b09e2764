package app.editor

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.f_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.j_2
import com.android.billingclient.api.k_2
import com.android.billingclient.api.p_2
import com.android.billingclient.api.r_2
import com.google.android.gms.internal.play_billing.zzb
import jp.sysara.pandora.jotaplus.Billing
import jp.sysara.pandora.text.CoroutineUtils
import lifecycle.activityScope
import logging.BillingEvents

class BillingCallbacks(private val billing: Billing) : k_2, j_2 {
    /**
     * Implement in order to process purchases.
     */
    override fun a(
        billingResult: f_2,
        purchases: MutableList<Purchase>?
    )
    {
        val responseCode = billingResult.a

        // Code 0 processes purchases. Unless the activity is finishing, code 1 launches
        // BillingBillingServiceDisconnectedError and other codes launch BillingErrorAction with
        // the code.
        when (responseCode) {
            0 -> {
                purchases?.forEach { purchase ->
                    val jsonData = purchase.c
                    // A missing purchaseState counts as 1, and state 4 skips acknowledgement. A
                    // missing acknowledged counts as true, so nothing is sent.
                    val isPurchased = jsonData.optInt("purchaseState", 1)
                    if (isPurchased != 4) {
                        // if purchase is approved but not acknowledged
                        if (!jsonData.optBoolean(
                                "acknowledged",
                                true
                            )
                        ) {
                            // The "token" field falls back to "purchaseToken" when absent.
                            val token =
                                jsonData.optString(
                                    "token",
                                    jsonData.optString("purchaseToken")
                                )
                            if (token == null) {
                                throw IllegalArgumentException("Purchase token must be set")
                            }
                            val ackPurchase = androidx.browser.trusted.a_2(0, 0)
                            ackPurchase.b = token
                            val client = billing.billingClient
                            val ackCallback = BillingCallbacks(billing)
                            // acknowledge the purchase
                            if (!client.a()) {
                                val result = r_2.j
                                client.f.o(BillingEvents.create(2, 3, result))
                                ackCallback.onAcknowledgeResponse(result)
                                return@forEach
                            }
                            if (TextUtils.isEmpty(ackPurchase.b())) {
                                zzb.zzk("BillingClient", "Please provide a valid purchase token.")
                                val result = r_2.g
                                client.f.o(BillingEvents.create(26, 3, result))
                                ackCallback.onAcknowledgeResponse(result)
                                return@forEach
                            }
                            if (!client.l) {
                                val result = r_2.b
                                client.f.o(BillingEvents.create(27, 3, result))
                                ackCallback.onAcknowledgeResponse(result)
                                return@forEach
                            }
                            // The request gets a 30000 ms timeout. When client.h returns null,
                            // client.f() is reported and passed to onAcknowledgeResponse.
                            if (client.h(
                                    p_2(client, ackPurchase, ackCallback, 1), 30000L,
                                    androidx.appcompat.widget.k_2(client, ackCallback, 6), client.d()
                                ) == null
                            ) {
                                val result = client.f()
                                client.f.o(BillingEvents.create(25, 3, result))
                                ackCallback.onAcknowledgeResponse(result)
                            }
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
                        billing.activityScope(),
                        null, BillingBillingServiceDisconnectedError(billing, null), 3
                    )
                }
            }
            else -> {
                if (!billing.isFinishing) {
                    CoroutineUtils.launch(
                        billing.activityScope(),
                        null, BillingErrorAction(billing, responseCode, null), 3
                    )
                }
            }

        }
    }

    override fun b(billingResult: f_2, purchases: List<Purchase>) {
        when(billingResult.a){
            0 -> {
                // On code 0 ownership is rebuilt from scratch, so products no longer returned are
                // dropped. Every product of a purchase counts as owned. Other codes keep the old
                // map.
                billing.ownedProducts.clear()
                for (purcus in purchases) {
                    for (pid in purcus.products) {
                        billing.ownedProducts[pid] = true
                    }
                }
            }
        }
        // The success dialog task launches whatever the response code.
        CoroutineUtils.launch(
            billing.activityScope(),
            null, BillingSuccessDialogTask(billing, null), 3
        )
    }
    /**
     * ackResult is not checked: any outcome refreshes billing, sets undoEnabled and, unless
     * finishing, launches BillingButtonsCoroutine.
     */
    fun onAcknowledgeResponse(ackResult: f_2) {
        billing.refresh()
        TextPositions.undoEnabled = true
        if (!billing.isFinishing) {
            CoroutineUtils.launch(
                billing.activityScope(),
                null, BillingButtonsCoroutine(billing, null), 3
            )
        }
    }

    fun onProductDetailsResponse(pBillingResult: f_2, productDetailsList: ArrayList<h_2>) {
        val responseCode = pBillingResult.a

        // A nonzero code keeps the previous productDetails and skips refresh.
        if (responseCode != 0) {
            return
        }

        billing.productDetails = productDetailsList
        billing.refresh()
    }
}
