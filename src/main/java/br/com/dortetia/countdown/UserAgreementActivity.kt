/*
 * Asks the user to accept the agreement. Yes records acceptance and opens MainActivity once the
 * alert hides; no shows a farewell alert and then exits the app.
 */
package br.com.dortetia.countdown

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.dortetia.countdown.app.App
import com.blankj.utilcode.util.AppUtils
import com.tapadoo.alerter.Alerter
import kotlinx.android.synthetic.main.activity_user_agreement.*
import org.jetbrains.anko.startActivity

class UserAgreementActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)
        initListeners()
    }

    private fun initListeners() {
        user_yes.setOnClickListener {
            // Set before the alert appears, so acceptance is recorded even if the user leaves
            // during the 30000 ms (30 s) alert.
            App().settings.userAgreementAccepted = true
            Alerter.create(this)
                .setTitle(R.string.app_name)
                .setText(R.string.for_your_goodness)
                .setDuration(30000)
                .enableVibration(true)
                .enableSwipeToDismiss()
                .setOnHideListener {
                    // Runs when the alert hides, either at timeout or when it is swiped away,
                    // whichever comes first.
                    startActivity<MainActivity>()
                    finish()
                }
                .show()
        }

        user_no.setOnClickListener {
            Alerter.create(this)
                .setTitle(R.string.app_name)
                .setText(R.string.see_you_later)
                .setDuration(4000)
                .enableVibration(true)
                .enableSwipeToDismiss()
                .setOnHideListener {
                    // The exit waits until the 4000 ms alert hides or is swiped away.
                    AppUtils.exitApp()
                }
                .show()
        }
    }

}
