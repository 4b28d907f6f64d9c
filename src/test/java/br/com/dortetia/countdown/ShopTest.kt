/*
 * Runs the purchase screen against the billing stub, whose fixed answers make every toast
 * predictable. The expected sequence is a connection success, a product list from the stub's
 * catalogue, a cancelled flow, and then a purchase update and its consumption delivered by hand.
 */
package br.com.dortetia.countdown

import android.view.View
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.android.synthetic.main.activity_purchase.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @Test
    fun shopConnectsListsTheProductsAndReportsTheFlowsAnswerAndTheUpdates() {
        val shop = launch<PurchaseActivity>()
        assertEquals("Success to connect billing", toast())
        assertEquals(View.VISIBLE, shop.txt_premium.visibility)

        shop.btn_load.performClick()
        idle(100)
        assertEquals(5, shop.rv_products.adapter!!.itemCount)
        shop.tap("10 attempts")
        assertEquals("OK", toast())
        // The stub posts the cancel to the main looper, so it only shows after idle.
        idle()
        assertEquals("User has been cancelled", toast())

        // Called directly to play a completed purchase, which the stub never sends by itself.
        shop.onPurchasesUpdated(BillingResult(BillingResponseCode.OK),
            mutableListOf(Purchase("br.com.dortetia.countdown.sku001", "token-1", Purchase.PurchaseState.PURCHASED)))
        assertEquals("\nbr.com.dortetia.countdown.sku001\n", shop.txt_premium.text.toString())
        idle()
        assertEquals("Consume OK!", toast())

        shop.onPurchasesUpdated(BillingResult(BillingResponseCode.DEVELOPER_ERROR), null)
        assertEquals("Error code: 5", toast())
    }
}
