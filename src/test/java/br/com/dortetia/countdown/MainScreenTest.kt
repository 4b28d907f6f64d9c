/*
 * Robolectric tests of the main screen. It shows a countdown clock to the stored date, a banner
 * ad, a code typed on the seconds label (a tap adds a dot, a long press a dash) and a drawer menu.
 * Results are read from the five clock labels, the code label, toasts, started intents and the
 * shared settings.
 */
package br.com.dortetia.countdown

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.countdown.extensions.getDay
import br.com.dortetia.countdown.extensions.getHour
import br.com.dortetia.countdown.extensions.getMinute
import br.com.dortetia.countdown.extensions.getYear
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)

    private fun MainActivity.clock() =
        listOf(R.id.txt_years, R.id.txt_days, R.id.txt_hours, R.id.txt_minutes, R.id.txt_seconds).map { text(it).text.toString() }

    @Test
    fun firstRunStoresARandomDateAndTheClockCountsDownToIt() {
        val main = launch<MainActivity>()
        assertTrue(settings.date > System.currentTimeMillis())

        // the clock reads the wall clock: the offsets keep half a second for the test's own run
        settings.date = System.currentTimeMillis() + getYear(1) + getDay(2) + getHour(3) + getMinute(4) + 8_500
        main.startDeathTimer()
        idle(1_000)
        // The new date shows only once the timer ticks: not yet after 1 s of looper time, but by
        // 2.5 s.
        assertNotEquals(listOf("01", "02", "03", "04", "08"), main.clock())
        idle(1_500)
        assertEquals(listOf("01", "02", "03", "04", "08"), main.clock())
        assertEquals(Color.WHITE, main.text(R.id.txt_years).currentTextColor)

        settings.date = System.currentTimeMillis() + getDay(2) + getHour(3) + getMinute(4) + 8_500
        main.startDeathTimer()
        idle(2_500)
        assertEquals(listOf("00", "02", "03", "04", "08"), main.clock())
        // With zero years left, the years label turns from white to the red 0xFFB71C1C.
        assertEquals(0xFFB71C1C.toInt(), main.text(R.id.txt_years).currentTextColor)
        // the countdown runs until the stored date
        assertTrue(shadowOf(main.death.countdown).millisInFuture <= getDay(3))

        // a lower unit at zero leaves the years red
        settings.date = System.currentTimeMillis() + getDay(2) + 8_500
        main.startDeathTimer()
        idle(2_500)
        assertEquals(listOf("00", "02", "00", "00", "08"), main.clock())
        assertEquals(0xFFB71C1C.toInt(), main.text(R.id.txt_years).currentTextColor)
    }

    @Test
    fun bannerShowsWhenLoadedAndHidesWhenItFails() {
        val main = launch<MainActivity>()
        val ad = main.findViewById<AdView>(R.id.adview)
        assertEquals(View.VISIBLE, ad.visibility)
        // Code 3 is the ad library's no-fill error. The banner is then hidden as GONE, so it takes
        // no room.
        ad.adListener.onAdFailedToLoad(LoadAdError(3, "No fill", "test"))
        assertEquals(View.GONE, ad.visibility)
    }

    @Test
    fun sosCodeOpensTheGameAfterTheAlertAndTheClockGoesOnOnReturn() {
        val main = launch<MainActivity>()
        val seconds = main.text(R.id.txt_seconds)
        repeat(3) { seconds.performClick() }
        repeat(3) { seconds.performLongClick() }
        repeat(2) { seconds.performClick() }
        // Three taps, three long presses and two taps give ...---.. on the label. The ninth
        // symbol, a dot, completes the code, clears the label and shows the alert.
        assertEquals("...---..", main.text(R.id.txt_code).text.toString())
        seconds.performClick()
        assertEquals("", main.text(R.id.txt_code).text.toString())
        assertTrue(main.viewWithText(string(R.string.user_agreement_broken)) != null)
        // The game is started only after the alert, within 10 s of looper time.
        idle(10_000)
        val game = shadowOf(main).nextStartedActivityForResult
        assertEquals(GameActivity::class.java.name, game.intent.component!!.className)

        settings.date = System.currentTimeMillis() + getMinute(1)
        shadowOf(main).receiveResult(game.intent, 0, null)
        idle(0)
        // On return the timer restarts against the new date, one minute ahead, so after one looper
        // pass the seconds read 59.
        assertEquals("59", seconds.text.toString())
    }

    @Test
    fun aWrongSymbolClearsTheCodeAndCostsThirtySeconds() {
        val main = launch<MainActivity>()
        val seconds = main.text(R.id.txt_seconds)
        // Each case is a list of symbols, where true is a dot and false a dash, and its last
        // symbol breaks the code. The three cases are a leading dash, a fourth dot, and a dot
        // after three dots and a dash.
        for (wrong in listOf(listOf(false), listOf(true, true, true, true), listOf(true, true, true, false, true))) {
            wrong.dropLast(1).forEach { dot -> if (dot) seconds.performClick() else seconds.performLongClick() }
            // The date is read just before the breaking symbol, so only that symbol's 30 s charge
            // is measured.
            val date = settings.date
            if (wrong.last()) seconds.performClick() else seconds.performLongClick()
            assertEquals("", main.text(R.id.txt_code).text.toString())
            assertEquals(string(R.string.wrong_code), toast())
            assertEquals(date - 30_000, settings.date)
        }
    }

    @Test
    fun drawerOpensTheShopTheStorePageOrTheWebPageShowsATipAndResets() {
        val main = launch<MainActivity>()
        val menu = main.findViewById<RecyclerView>(R.id.main_menu)
        // The menu has four entries while the app is not rated. Once alreadyRated is set, it has
        // three and no rate_me entry.
        assertEquals(4, menu.adapter!!.itemCount)

        main.tap(string(R.string.shop))
        assertEquals(PurchaseActivity::class.java.name, main.nextScreen())

        main.tap(string(R.string.rate_me))
        assertEquals("market://details?id=br.com.dortetia.countdown", main.nextIntent()!!.dataString)
        val web = "https://play.google.com/store/apps/details?id=br.com.dortetia.countdown"
        // With checkActivities on, only intents that some activity resolves can start. With only a
        // browser registered for the web link, rate_me then starts the web page instead of the
        // market link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        main.tap(string(R.string.rate_me))
        assertEquals(web, main.nextIntent()!!.dataString)

        main.tap(string(R.string.dont_hack_me))
        assertEquals(string(R.string.tip01), toast())

        settings.userAgreementAccepted = true
        settings.attempts = 2
        val date = settings.date
        main.findViewById<View>(R.id.main_reset).performClick()
        assertFalse(settings.userAgreementAccepted)
        assertEquals(10, settings.attempts)
        // Reset clears the agreement, refills the attempts to 10 and stores a different date.
        assertNotEquals(date, settings.date)

        settings.alreadyRated = true
        val rated = launch<MainActivity>()
        assertEquals(3, rated.findViewById<RecyclerView>(R.id.main_menu).adapter!!.itemCount)
        assertEquals(null, rated.viewWithText(string(R.string.rate_me)))
    }
}
