package br.com.dortetia.countdown.models

import android.content.Context

import br.com.dortetia.countdown.util.BillingClientFactory

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class Billing(context:Context) : PurchasesUpdatedListener {
    var context:Context
    var client : BillingClient
    var purchases :  MutableList<Purchase> =ArrayList<Purchase>()

    init {
         this.context=context
         // This object is passed as the PurchasesUpdatedListener, so purchase updates are
         // delivered to onPurchasesUpdated until a later caller of the factory (the shop) takes them.
         client = BillingClientFactory(this.context, this)
    }

    /**
     * Returns at once. The connection outcome arrives later through the listener's callbacks.
     */
    fun connect(listener: BillingClientStateListener) { client.startConnection(listener) }
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {

    }

}
