/*
 * Shows the version and fades in the logo, connects billing, stores the owned INAPP purchases in
 * app.billing, then opens MainActivity or UserAgreementActivity depending on the agreement flag
 * and closes itself. init runs from onResume, so each return to this screen connects and queries
 * again until the screen finishes.
 */
package br.com.dortetia.countdown

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.dortetia.countdown.app.App
import br.com.dortetia.countdown.app.CDApplication
import br.com.dortetia.countdown.extensions.show
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.startActivity

class SplashActivity: AppCompatActivity() {
    lateinit var app: CDApplication
    var context: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // A fresh App instance; billing and settings are both read through it.
        app = App()
        context = this

    }

    override fun onResume() {
        super.onResume()
        init()
    }

    private fun updateUI() {
        splash_version?.text = "0.0.02"
        splash_logo?.show()

        // Fades the logo from fully transparent to fully opaque over 300 ms.
        ViewAnimator.animate(splash_logo)
            .alpha(0f, 1f)
            .duration(300)
            .start()
    }

    private fun init() {
        updateUI()

        app.billing.connect(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() { }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // After a failed setup, as after a disconnect, nothing more happens and the splash
                // stays open.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    return
                }
                
                // Only PURCHASED entries are kept; pending ones are dropped before the list is
                // stored.
                app.billing.purchases = app.billing.client
                    .queryPurchases(BillingClient.SkuType.INAPP).purchasesList!!
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    .toMutableList()
                startMainActivity()
            }
        })
    }

    private fun startMainActivity() {
        if (app.settings.userAgreementAccepted)
            startActivity<MainActivity>()
        else
            startActivity<UserAgreementActivity>()
        // Finishing removes the splash, so Back does not return to it.
        finish()
    }
}
