/*
 * Lets the user load a fixed set of in-app products, buy one, and see which purchases they own.
 * onCreate creates the billing client and starts its connection before it wires the load button,
 * so billingClient and consumeListener exist before any callback reads them. A successful
 * connection lists purchases already owned. The load button queries product details and fills
 * rv_products, and tapping a row launches the purchase flow, whose outcome comes back through
 * onPurchasesUpdated. Both owned and new purchases go through handleItemsAlreadyPurchased, which
 * appends them to txt_premium and consumes sku001.
 */
package br.com.dortetia.countdown

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.dortetia.countdown.adapters.ProductsAdapter
import br.com.dortetia.countdown.extensions.show
import br.com.dortetia.countdown.util.BillingClientFactory
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.android.synthetic.main.activity_purchase.*

class PurchaseActivity: AppCompatActivity(), PurchasesUpdatedListener {
    // Assigned in setupBillingClient, which onCreate calls before init; being lateinit, reading it
    // before that throws.
    lateinit var billingClient: BillingClient
    // Every consumeAsync call in handleItemsAlreadyPurchased shares this listener; it reports
    // success only, so a failed consume passes silently.
    lateinit var consumeListener: ConsumeResponseListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // Must run before init, because the load button and all billing callbacks read
        // billingClient.
        setupBillingClient()
        init()
    }

    private fun init() {
        val linear = LinearLayoutManager(this)

        rv_products.setHasFixedSize(true)
        rv_products.layoutManager = linear
        rv_products.addItemDecoration(DividerItemDecoration(this, linear.orientation))

        // Products load only on demand; nothing is queried when the screen opens.
        btn_load.setOnClickListener {
            queryItems()
        }
    }

    private fun queryItems() {
        // While the connection is not ready, a click does nothing and shows no message.
        if (billingClient.isReady) {
            // Only these five INAPP product ids are requested; the rows shown follow the order of
            // the returned details.
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(
                    listOf(
                        "br.com.dortetia.countdown.sku001",
                        "br.com.dortetia.countdown.sku005",
                        "br.com.dortetia.countdown.sku002",
                        "br.com.dortetia.countdown.sku003",
                        "br.com.dortetia.countdown.sku004"
                    )
                )
                .setType(BillingClient.SkuType.INAPP).build()

            billingClient.querySkuDetailsAsync(
                params,
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        list: List<SkuDetails>?
                    ) {
                        // Any non-OK code is shown as its raw number; on OK the returned list goes
                        // straight to the adapter.
                        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                            Toast.makeText(
                                this@PurchaseActivity,
                                "Error code: ${billingResult.responseCode}",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else{
                            loadProducts(list)
                        }
                    }
                }
            )
        }
    }

    private fun loadProducts(list: List<SkuDetails>?) {
        // Each row's click hands its SkuDetails to startBillingFlow, so tapping a row starts a
        // purchase.
        val adapter = ProductsAdapter(list!!) {
            startBillingFlow(it)
        }
        rv_products.adapter = adapter
    }

    private fun startBillingFlow(it: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(it)
            .build()

        // This code only tells whether the flow could start; the purchase outcome arrives later in
        // onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(this, flowParams).responseCode

        // Each listed failure shows its constant name. Codes not listed here, OK among them, fall
        // to the else branch and show OK.
        when(responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                Toast.makeText(
                    this,
                    "SERVICE_DISCONNECTED",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                Toast.makeText(
                    this,
                    "SERVICE_TIMEOUT",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Toast.makeText(
                    this,
                    "BILLING_UNAVAILABLE",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                Toast.makeText(
                    this,
                    "ITEM_UNAVAILABLE",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Toast.makeText(
                    this,
                    "DEVELOPER_ERROR",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Toast.makeText(
                    this,
                    "FEATURE_NOT_SUPPORTED",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Toast.makeText(
                    this,
                    "ITEM_ALREADY_OWNED",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            else -> {
                Toast.makeText(
                    this,
                    "OK",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    private fun setupBillingClient() {
        // Built before the connection starts, so it exists by the time setup can finish and
        // trigger a consume.
        consumeListener = object: ConsumeResponseListener {
            override fun onConsumeResponse(
                billingResult: BillingResult,
                s: String
            ) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(
                        this@PurchaseActivity,
                        "Consume OK!",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }

        billingClient = BillingClientFactory(this, this)

        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On failure the method returns before querying owned purchases, so txt_premium
                // keeps its text.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(
                        this@PurchaseActivity,
                        "Error code: ${billingResult.responseCode}",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }

                Toast.makeText(
                    this@PurchaseActivity,
                    "Success to connect billing",
                    Toast.LENGTH_SHORT
                )
                    .show()

                // Runs inside the setup callback, so the client is connected here. Owned INAPP
                // purchases are replayed through the same handler as new ones, which also consumes
                // any sku001 that is still owned.
                val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val purchases = purchasesResult.purchasesList

                handleItemsAlreadyPurchased(purchases)
            }

            override fun onBillingServiceDisconnected() {
                Toast.makeText(
                    this@PurchaseActivity,
                    "You are disconnected from Billing Service",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // USER_CANCELED is checked before the generic non-OK branch so that it gets its own
        // message; an OK result with null purchases does nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(
                this,
                "User has been cancelled",
                Toast.LENGTH_SHORT
            )
                .show()
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(
                this,
                "Error code: ${billingResult.responseCode}",
                Toast.LENGTH_SHORT
            )
                .show()
        } else if (purchases != null) {
            handleItemsAlreadyPurchased(purchases)
        }
    }

    private fun handleItemsAlreadyPurchased(purchases: MutableList<Purchase>?) {
        // Starts from the label's current text, so each call appends to what earlier calls wrote,
        // and a purchase reported twice is listed twice.
        val str = StringBuilder(txt_premium.text)
        purchases?.forEach {
            // Pending and other non-PURCHASED states are skipped: they are neither consumed nor
            // listed.
            if (it.purchaseState != Purchase.PurchaseState.PURCHASED) {
                return@forEach
            }

            // Purchases of sku001 are consumed
            if (it.sku.contains("sku001")) {
                // Matching is by substring, so any sku containing sku001 is consumed. The consume
                // runs asynchronously, and the item is still listed below.
                val consumeParams =
                    ConsumeParams.newBuilder().setPurchaseToken(it.purchaseToken).build()

                billingClient.consumeAsync(consumeParams, consumeListener)
            }
            // Example: a label reading Premium plus an owned sku002 gives Premium, a newline, the
            // full sku002 id, then another newline.
            str.append("\n" + it.sku)
            str.append("\n")
        }

        // Written and shown even when purchases is null or empty, which leaves the earlier text
        // unchanged.
        txt_premium.text = str.toString()
        txt_premium.show()

    }

}
