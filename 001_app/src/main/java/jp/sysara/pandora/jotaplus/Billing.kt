/*
 * Runs the purchase screen. onCreate shows the product dialog at once, then connects a
 * BillingClient whose purchase updates and query answers go to BillingCallbacks. The store's
 * answers land in productDetails and ownedProducts. refresh asks again, launchPurchase starts the
 * flow for one product, and onDestroy closes the connection.
 */
package jp.sysara.pandora.jotaplus

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.editor.BillingCallbacks
import app.editor.BillingResultListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryPurchasesParams
import jp.sysara.pandora.jota.plus.R

/**
 * The in-app purchase screen (settings > purchase): a dialog with the two products' buttons, run
 * on Google Play Billing. Without the Play Store, the client reports the service unavailable and
 * the screen shows the error dialog; nothing is bought.
 */
class Billing : JotaActivity() {
    /** The products' details, as the store last answered; null until it has. */
    var productDetails: List<ProductDetails>? = null
    /**
     * productDetailsList and purchases are read-only aliases of the two fields they return.
     */
    val productDetailsList get() = productDetails

    /** The products the store says the user owns. */
    val ownedProducts = HashMap<String, Boolean>()
    val purchases get() = ownedProducts

    lateinit var billingClient: BillingClient
    lateinit var binding: Binding
    lateinit var dialog: AlertDialog
    /**
     * Both contexts are this activity; the dialog is built on dialogContext.
     */
    val context: Context get() = this
    val dialogContext: Context get() = this

    /**
     * Looks up the dialog layout's status text and its two purchase buttons once, by id.
     */
    class Binding(root: View) {
        val tvPrepareSuccess: View = root.findViewById(R.id.tv_prepare_success)
        val btnPurchaseVtext: View = root.findViewById(R.id.btn_purchase_vtext)
        val btnPurchaseDonation: View = root.findViewById(R.id.btn_purchase_donation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent because the dialog, not the activity, holds the view.
        val root = layoutInflater.inflate(R.layout.billing, null)
        binding = Binding(root)
        dialog = AlertDialog.Builder(dialogContext).setTitle(R.string.app_name).setView(root).create()
        // The dialog shows before the store connects, so it is on screen while the connection and
        // queries run.
        dialog.show()
        billingClient = BillingClient.newBuilder(this).setListener(BillingCallbacks(this)).enablePendingPurchases().build()
        // BillingResultListener with code 0 receives the result of setting up the connection.
        billingClient.startConnection(BillingResultListener(this, 0))
    }

    override fun onDestroy() {
        // The connection is closed before the activity itself is destroyed.
        billingClient.endConnection()
        super.onDestroy()
    }

    /** Asks the store again which products the user owns. */
    fun refresh() {
        // Only in-app products are queried; the answer goes to a new BillingCallbacks.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), BillingCallbacks(this))
    }

    companion object {
        /**
         * The two product ids the screen offers.
         */
        val productIds = listOf("sku_vtext", "sku_vtext_donation")

        /** Starts the store's purchase flow for [product]; its outcome comes to [BillingCallbacks]. */
        @JvmStatic
        fun launchPurchase(billing: Billing, product: ProductDetails) {
            // The flow gets exactly one product and runs on top of billing, whose client must
            // still be connected.
            val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()
            billing.billingClient.launchBillingFlow(billing, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
        }
    }
}
