package br.com.dortetia.countdown.util

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener

class BillingClientFactory private constructor() {

    companion object {
        /**
         * Volatile makes the stored client visible to the unlocked first read.
         */
        @Volatile
        private var INSTANCE: BillingClient? = null
        private val LOCK = Any()

        // Purchase updates of the one client go to the latest caller's listener
        @Volatile
        private var listener: PurchasesUpdatedListener? = null

        // Double-checked locking so only one client is ever built
        operator fun invoke(context: Context, listener: PurchasesUpdatedListener): BillingClient =
            (INSTANCE ?: synchronized(LOCK) {
                // Second check under the lock keeps racing callers from building two clients; the
                // first caller's context is kept, and each caller's listener replaces the last.
                INSTANCE ?: buildBillingClient(context) { result, purchases ->
                    this.listener?.onPurchasesUpdated(result, purchases)
                }.also { INSTANCE = it }
            }).also { this.listener = listener }

        private fun buildBillingClient(context: Context, listener: PurchasesUpdatedListener)
                : BillingClient =
            BillingClient.newBuilder(context)
                .enablePendingPurchases().setListener(listener).build()
    }
}
