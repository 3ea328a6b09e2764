package app.editor

import com.android.billingclient.api.c_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.l_2
import com.android.billingclient.api.m_2
import com.android.billingclient.api.n_2
import com.android.billingclient.api.p_2
import com.android.billingclient.api.r_2
import com.google.android.gms.internal.play_billing.zzaf
import com.google.android.gms.internal.play_billing.zzb
import androidx.appcompat.widget.k_2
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
) : c_2 {
    override fun a(billingResult: f_2) {
        when (kind) {
            0 -> {
                val response = billingResult.a
                // A response code of 0 means success. Any other code is passed to
                // BillingResponseCoroutine.
                if (response == 0) {
                    val billing = target as Billing
                    val skuList = Billing.productIds
                    val mutableList = mutableListOf<m_2>()
                    for (id in skuList) {
                        val b = l_2()
                        b.a = id
                        b.b = "inapp"
                        // One null id stops the whole query with an exception, so no partial list
                        // is ever sent.
                        if (id == null) {
                            throw IllegalArgumentException("Product id must be provided.")
                        }
                        mutableList.add(m_2(b))
                    }
                    val params = v1.f_2()
                    if (mutableList.isEmpty()) {
                        throw IllegalArgumentException("Product list cannot be empty.")
                    }
                    val productTypes = HashSet<String>()
                    for (product in mutableList) {
                        // Entries of type "play_pass_subs" are left out of the type check, so they
                        // may sit beside one other type.
                        if ("play_pass_subs" != product.b) {
                            productTypes.add(product.b)
                        }
                    }
                    // Every entry above is built with "inapp", so this check passes as the code
                    // stands.
                    if (productTypes.size > 1) {
                        throw IllegalArgumentException("All products should be of the same product type.")
                    }
                    val infra = zzaf.zzj(mutableList)
                    params.i_3 = infra
                    launchSkuRequest(billing, n_2(params))
                } else {
                    val billing = target as Billing
                    // Nothing is reported once the activity is finishing.
                    if (!billing.isFinishing) {
                        CoroutineUtils.launch(billing.lifecycleScope, null, BillingResponseCoroutine(billing, response));
                    }
                }
            }
            else -> {
                // The callback runs only on success. Failures are dropped in this mode.
                if (billingResult.a == 0) {
                    val cb = target as () -> Unit
                    cb.invoke()
                }
            }
        }
    }

    // Queries the details of all in-app products and reports failures to the listener.
    private fun launchSkuRequest(billing: Billing, params: n_2) {
        val client = billing.billingClient
        val billingCallbacks = BillingCallbacks(billing)
        // Each exit reports to the callbacks with an empty list, so the listener always gets
        // exactly one answer.
        if (!client.a()) {
            val result = r_2.j
            client.f.o(y1.a_2.Y(2, 7, result))
            billingCallbacks.d(result, arrayListOf())
            return
        }
        if (!client.p) {
            zzb.zzk("BillingClient", "Querying product details is not supported.")
            val result = r_2.o
            client.f.o(y1.a_2.Y(20, 7, result))
            billingCallbacks.d(result, arrayListOf())
            return
        }
        // The query is given a 30000 ms timeout. A null return is reported with the result of
        // client.f() and an empty list.
        if (
            client.h(
                p_2(client, params, billingCallbacks, 3),
                30000L,
                k_2(client, billingCallbacks, 9),
                client.d()
            ) == null
        ) {
            val result = client.f()
            client.f.o(y1.a_2.Y(25, 7, result))
            billingCallbacks.d(result, arrayListOf())
        }
    }
}
