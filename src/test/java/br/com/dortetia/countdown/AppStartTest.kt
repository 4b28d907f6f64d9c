/*
 * Robolectric tests of the start path: the splash screen picks the agreement or the main screen
 * from the stored acceptance flag, the app object loads settings from shared preferences on each
 * onCreate, and each agreement answer shows an alert whose end decides the next step. Each test
 * reaches delayed steps by advancing the main looper with idle.
 */
package br.com.dortetia.countdown

import android.content.Context
import android.view.View
import br.com.dortetia.countdown.app.App
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.android.synthetic.main.activity_user_agreement.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashShowsVersionAndOpensTheAgreementOnFirstRunElseTheMainScreen() {
        val splash = launch<SplashActivity>()
        assertEquals("0.0.02", splash.splash_version.text.toString())
        assertEquals(View.VISIBLE, splash.splash_logo.visibility)
        assertTrue(App().billing.purchases.isEmpty())
        assertEquals(UserAgreementActivity::class.java.name, splash.nextScreen())
        assertTrue(splash.isFinishing)

        settings.userAgreementAccepted = true
        assertEquals(MainActivity::class.java.name, launch<SplashActivity>().nextScreen())
    }

    @Test
    fun settingsAreReadBackOnTheNextStartAndOldPreferencesAreClearedKeepingTheirValues() {
        val app = App()
        val prefs = app.getSharedPreferences("br.com.dortetia.countdown.prefs", Context.MODE_PRIVATE)
        // commit writes synchronously, so these keys are in place before onCreate runs. The test
        // expects them copied into settings, removed from the file, and a version of 2 stored.
        prefs.edit().clear().putInt("settings.attempts", 3).putBoolean("settings.userAgreementAccepted", true).commit()

        app.onCreate()
        assertEquals(3, app.settings.attempts)
        assertTrue(app.settings.userAgreementAccepted)
        assertFalse(prefs.contains("settings.attempts"))
        assertEquals(2, prefs.getInt("version", 0))

        app.settings.attempts = 4
        app.settings.date = 123456L
        // Attempts and date written in between survive the second onCreate, but the agreement then
        // reads as not accepted.
        app.onCreate()
        assertEquals(4, app.settings.attempts)
        assertEquals(123456L, app.settings.date)
        assertFalse(app.settings.userAgreementAccepted)
    }

    @Test
    fun agreementYesStoresItAndOpensTheMainScreenWhenTheAlertHides() {
        val agreement = launch<UserAgreementActivity>()
        agreement.user_yes.performClick()
        assertTrue(settings.userAgreementAccepted)
        assertTrue(agreement.viewWithText(string(R.string.for_your_goodness)) != null)
        // Nothing has started at 29 s of looper time and the main screen has by 30 s, so the
        // alert's wait ends within that last second.
        idle(29_000)
        assertEquals(null, agreement.nextScreen())
        idle(1_000)
        assertEquals(MainActivity::class.java.name, agreement.nextScreen())
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun agreementNoExitsTheAppWhenTheAlertHides() {
        val agreement = launch<UserAgreementActivity>()
        agreement.user_no.performClick()
        assertTrue(agreement.viewWithText(string(R.string.see_you_later)) != null)
        // Turning System.exit into an exception shows its status without stopping the test JVM.
        // The empty checkPermission lets this manager be installed and later removed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            idle(4_000)
            fail("the app did not exit")
        } catch (exit: SecurityException) {
            assertEquals("exit 0", exit.message)
        } finally {
            // Removed in finally so a failed check cannot leave exits blocked for later tests.
            System.setSecurityManager(null)
        }
        assertTrue(agreement.isFinishing)
    }
}
