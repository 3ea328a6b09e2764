/*
 * Fills in the two purchase buttons from the billing owner's loaded product details, then shows
 * the preparation-success text. As a suspend lambda, invoke just runs the same synchronous work.
 * Only ids "sku_vtext" and "sku_vtext_donation" are handled, and other products are skipped. Each
 * matched button gets a label of name, price and status lines. It is disabled once a purchase for
 * that id is present, and it gets a click listener with index 0 or 1 respectively.
 */
package app.editor

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.ProductDetails
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Billing
import kotlinx.coroutines.CoroutineScope

class BillingButtonsCoroutine(val billing: Billing) : suspend (CoroutineScope) -> Unit {
    /**
     * The second argument is ignored, so this builds the same object as the one-argument form.
     */
    constructor(billing: Billing, unused: Any?) : this(billing)

    override suspend fun invoke(scope: CoroutineScope) = run()

    fun run() {
        val owner = this.billing
        val list = owner.productDetailsList
        // With a null list no button changes, but the success text below is still set.
        if (list != null) {
            var it = list.iterator()
            while (it.hasNext()) {
                val next = it.next() as ProductDetails
                val sku = next.productId
                if (sku == "sku_vtext") {
                    var title = if (owner.purchases.get(sku) != null) owner.getString(R.string.label_alreadey_purchased) else owner.getString(R.string.label_recommend)
                    // This placeholder stays when the product has no one-time offer or no
                    // formatted price, giving a label such as name, "---", then status.
                    var price = "---"
                    val offer = next.oneTimePurchaseOfferDetails
                    if (offer != null) {
                        val formattedPrice = offer.formattedPrice
                        if (formattedPrice != null) {
                            price = formattedPrice
                        }
                    }
                    title = owner.getString(R.string.button_vtext_normal) + "\n" + price + "\n" + title
                    val btnPurchaseVtext = owner.binding.btnPurchaseVtext as AppCompatButton
                    btnPurchaseVtext.setText(title)
                    btnPurchaseVtext.isEnabled = owner.purchases.get(sku) == null
                    btnPurchaseVtext.setOnClickListener(BillingDialogClickListener(owner, next, 0))
                } else if (sku == "sku_vtext_donation") {
                    // Unlike the main item, an unpurchased donation gets an empty status, so its
                    // label ends with a trailing newline.
                    var title = if (owner.purchases.get(sku) != null) owner.getString(R.string.label_alreadey_purchased) else ""
                    var price = "---"
                    val offer = next.oneTimePurchaseOfferDetails
                    if (offer != null) {
                        val formattedPrice = offer.formattedPrice
                        if (formattedPrice != null) {
                            price = formattedPrice
                        }
                    }
                    title = owner.getString(R.string.button_vtext_donation) + "\n" + price + "\n" + title
                    val btnPurchaseDonation = owner.binding.btnPurchaseDonation as AppCompatButton
                    btnPurchaseDonation.setText(title)
                    btnPurchaseDonation.isEnabled = owner.purchases.get(sku) == null
                    btnPurchaseDonation.setOnClickListener(BillingDialogClickListener(owner, next, 1))
                }
            }
        }
        val tvPrepareSuccess = owner.binding.tvPrepareSuccess as AppCompatTextView
        tvPrepareSuccess.setText(owner.getString(R.string.prepare_success))
    }
}
