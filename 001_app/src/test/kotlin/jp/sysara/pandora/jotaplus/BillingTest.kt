/*
 * Tests the purchase screen where no billing service can be reached. billingFromSettings reaches
 * Billing the way a user does: Main's function key opens SettingsActivity, whose header row starts
 * Billing, and each started intent is checked on the way. One test shows the failed connection
 * ending in the error dialog, with nothing owned or restored. The other feeds store answers
 * straight into BillingCallbacks to reach the cancel and success dialogs, and shows that a failed
 * answer keeps the products already owned.
 */
package jp.sysara.pandora.jotaplus

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.billing.PurchaseRestorer
import app.editor.BillingCallbacks
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Polls about every 10 ms for up to 10000 ms until the latest AlertDialog's message equals the
     * given text. A dialog with any other text keeps the loop waiting.
     */
    private fun waitForDialog(message: String): AlertDialog {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            idle()
            val d = ShadowDialog.getLatestDialog() as? AlertDialog
            if (d?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message) return d
            assertTrue("no dialog \"$message\"", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /** Main's Settings, then the header's purchase row: the screen that the row starts. */
    private fun billingFromSettings(): Billing {
        installLocalFileService()
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // The "PREFERENCES:" function key starts SettingsActivity, which is then built from the
        // intent that Main started.
        main.notificationHelper.shortcutListener.onFunctionKey("PREFERENCES:")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val headers = settings.supportFragmentManager.findFragmentById(R.id.preference_holder) as SettingsActivity.PreferenceHeaderFragmentCompatImpl
        headers.childFragmentManager.fragments.filterIsInstance<SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader>().first()
            .findPreference<Preference>("pref_phone_purchase")!!.performClick()
        val started = shadowOf(settings).nextStartedActivity
        assertEquals(Billing::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(Billing::class.java, started).setup().get()
    }

    @Test
    fun withoutThePlayStoreThePurchaseScreenEndsInTheErrorDialogAndNothingIsOwnedOrRestored() {
        val billing = billingFromSettings()
        val buy = billing.binding.btnPurchaseVtext as Button
        // The client finds no billing service: "unavailable" (3) is reported, and OK closes the screen.
        val error = waitForDialog(app.getString(R.string.alert_error) + BillingResponseCode.BILLING_UNAVAILABLE)
        assertFalse(buy.isEnabled)
        assertTrue(billing.ownedProducts.isEmpty())
        // Long.MAX_VALUE as the default shows that no "p" value was ever written.
        assertEquals(Long.MAX_VALUE, JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE))
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(billing.isFinishing)

        // Restoring purchases (settings) never gets a connection, so nothing is restored.
        var restored = false
        PurchaseRestorer(app).startConnection { restored = true }
        // The wait gives a connection attempt time to call back before restored is checked.
        Thread.sleep(200)
        idle()
        assertFalse(restored)
    }

    @Test
    fun storeAnswersReachTheCancelAndSuccessDialogs() {
        val billing = billingFromSettings()
        waitForDialog(app.getString(R.string.alert_error) + BillingResponseCode.BILLING_UNAVAILABLE).dismiss()
        // The callbacks wrap this screen, so the test can deliver answers that the billing client
        // would otherwise send.
        val callbacks = BillingCallbacks(billing)

        // The user backs out of the store's purchase sheet.
        callbacks.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        waitForDialog(app.getString(R.string.alert_cancelled)).dismiss()
        // Cancelling keeps the screen open, unlike OK on the error dialog.
        assertFalse(billing.isFinishing)

        // Only this test's own call makes the store report a purchase of the vertical view.
        val owned = Purchase("""{"productIds":["sku_vtext"],"purchaseState":1,"purchaseToken":"t","acknowledged":true}""", "")
        callbacks.onQueryPurchasesResponse(result(BillingResponseCode.OK), listOf(owned))
        // ownedProducts maps each owned product id to true.
        assertEquals(mapOf("sku_vtext" to true), billing.ownedProducts)
        val success = waitForDialog(app.getString(R.string.alert_success))
        // OK shows the products again, ready for purchase.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(app.getString(R.string.prepare_success), (billing.binding.tvPrepareSuccess as TextView).text.toString())

        // A failed answer keeps what was owned.
        callbacks.onQueryPurchasesResponse(result(BillingResponseCode.ERROR), emptyList())
        assertEquals(mapOf("sku_vtext" to true), billing.ownedProducts)
    }
}
