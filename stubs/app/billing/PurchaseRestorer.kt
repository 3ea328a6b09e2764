// Stand-in for the app's Google Play Billing connection, which can't be had here. It connects at
// once and the store holds no purchase, so restoring finds nothing and nothing is unlocked.
package app.billing

import android.content.Context

class PurchaseRestorer(val context: Context) {

    /**
     * Runs [onReady] once the (stand-in) store is connected.
     */
    fun startConnection(onReady: () -> Any?) {
        onReady()
    }

    companion object {
        /**
         * Acknowledges the user's purchase of [sku], if any. The stand-in store has none.
         */
        @JvmStatic
        fun restoreSku(restorer: PurchaseRestorer, sku: String) {
        }
    }
}
