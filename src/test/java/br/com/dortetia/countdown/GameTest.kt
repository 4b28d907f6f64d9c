/*
 * Robolectric tests of the game screen, driven through its views: palette bullets fill the four
 * bet slots, the go button scores a bet, and the results are read back from toasts, the bets list,
 * the shared settings and alert texts. The hidden colours come from the toast that a long press on
 * help shows, which lets a test build an exact win or a sure miss. Timed steps, such as slot
 * moves, the winner alert and the points label, are reached by advancing the main looper with
 * idle.
 */
package br.com.dortetia.countdown

import android.view.View
import android.widget.ImageView
import br.com.dortetia.countdown.extensions.getDay
import br.com.dortetia.countdown.extensions.getHour
import br.com.dortetia.countdown.extensions.getMinute
import br.com.dortetia.countdown.extensions.getYear
import kotlinx.android.synthetic.main.activity_game.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class GameTest {
    private val palette = listOf("red", "green", "blue", "brown", "purple", "rose", "navy", "yellow")

    /**
     * Runs before every test so that each MediaPlayer the screen creates has a length.
     */
    @Before
    fun sounds() = soundsPlayable()

    private fun GameActivity.bullet(color: String) =
        findViewById<ImageView>(resources.getIdentifier("game_bullet_$color", "id", packageName))

    private fun GameActivity.slots() = listOf(game_bet_bullet0, game_bet_bullet1, game_bet_bullet2, game_bet_bullet3).map { it.tag }

    /** The hidden colours, as the long press on help shows them. */
    private fun GameActivity.hidden(): List<String> {
        btn_game_help.performLongClick()
        var sequence = toast()!!
        // The toast holds the four colour names run together. Each step takes the palette name
        // that the remaining text starts with. No palette name is a prefix of another, so the
        // first match is the only match.
        return List(4) { palette.first { sequence.startsWith(it) }.also { sequence = sequence.removePrefix(it) } }
    }

    private fun GameActivity.bet(colors: List<String>) {
        // The 200 ms idle lets each tap settle before the next one. By then the tapped palette
        // bullet shows grey, as the first test checks.
        colors.forEach { bullet(it).performClick(); idle(200) }
        btn_game_go.performClick()
        idle(100)
    }

    private fun GameActivity.rows() = (0 until game_list.childCount).count { game_list.getChildAt(it).findViewById<View>(R.id.betrow_position) != null }

    /**
     * A sure miss: the first two hidden colours swapped, then two colours that are not hidden.
     * This scores two blacks and two empties.
     */
    private fun GameActivity.miss(): List<String> = hidden().let { listOf(it[1], it[0]) + (palette - it).take(2) }

    @Test
    fun aPaletteColourFillsTheFirstEmptySlotAndATapOnTheSlotGivesItBack() {
        val game = launch<GameActivity>()
        game.bullet("red").performClick()
        assertEquals(listOf("red", "grey", "grey", "grey"), game.slots())
        idle(200)
        assertEquals("grey", game.bullet("red").tag)
        game.bullet("green").performClick()
        idle(200)
        game.game_bet_bullet0.performClick()
        assertEquals("red", game.bullet("red").tag)
        idle(200)
        assertEquals(listOf("grey", "green", "grey", "grey"), game.slots())
        game.bullet("blue").performClick()
        assertEquals(listOf("blue", "green", "grey", "grey"), game.slots())
    }

    @Test
    fun aMissIsScoredListedChargedAndClearedAndARepeatedOrIncompleteBetIsRefused() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records every MediaPlayer the screen creates, so the test can check that older ones were
        // released.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val game = launch<GameActivity>()
        val date = settings.date
        val miss = game.miss()
        game.bet(miss)
        assertEquals(string(R.string.you_missed), toast())
        // the miss's sound releases the player before it
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.dropLast(1).map { it.state })
        // The miss costs one attempt, shown on the counter, and one minute taken off the stored
        // date.
        assertEquals(9, settings.attempts)
        assertEquals("9", game.txt_game_info.text.toString())
        assertEquals(date - getMinute(1), settings.date)
        assertEquals(listOf("grey", "grey", "grey", "grey"), game.slots())
        assertEquals(1, game.rows())
        // The row is found by its #1 label. Its tips are read back by the drawable resource each
        // ImageView was created from.
        val row = game.viewWithText("#1")!!.parent as View
        val tips = listOf(R.id.tip0, R.id.tip1, R.id.tip2, R.id.tip3).map { shadowOf(row.findViewById<ImageView>(it).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.ic_bullet_transparent, R.drawable.ic_bullet_transparent,
            R.drawable.ic_bullet_black_gradient, R.drawable.ic_bullet_black_gradient), tips)

        // Repeating the same bet and betting only three colours are both refused with wrong_bet;
        // neither spends an attempt nor adds a row.
        game.bet(miss)
        assertEquals(string(R.string.wrong_bet), toast())
        game.bet(miss.take(3))
        assertEquals(string(R.string.wrong_bet), toast())
        assertEquals(9, settings.attempts)
        assertEquals(1, game.rows())
    }

    @Test
    fun fourWhitesWinAYearRefillTheAttemptsAndStartANewRound() {
        val game = launch<GameActivity>()
        val date = settings.date
        game.bet(game.hidden())
        assertTrue(game.viewWithText(string(R.string.winner)) != null)
        // The date is checked after 10 s of looper time, once the winner alert has run.
        idle(10_000)
        assertEquals(date + getYear(1), settings.date)
        // refilled to 10; the new round reports its cleared bets like any change of them, spending one
        assertEquals(9, settings.attempts)
        idle(100)
        assertEquals(0, game.rows())
        assertEquals(listOf("grey", "grey", "grey", "grey"), game.slots())
    }

    @Test
    fun withNoAttemptsLeftGoOffersTheShopOrAnAdWorthFiveAttempts() {
        settings.attempts = 0
        val game = launch<GameActivity>()
        game.btn_game_go.performClick()
        assertTrue(game.viewWithText(string(R.string.attempts_finished)) != null)
        // Starting from zero, the ad choice leaves five attempts, which the counter also shows.
        game.tap(string(R.string.watch_to_win_attempts))
        assertEquals(5, settings.attempts)
        assertEquals("5", game.txt_game_info.text.toString())

        settings.attempts = 0
        game.btn_game_go.performClick()
        game.tap(string(R.string.buy_attempts))
        assertEquals(PurchaseActivity::class.java.name, game.nextScreen())
    }

    @Test
    fun restartCostsAnHourABetOrAnAdAndStartsWithAnEmptyList() {
        val game = launch<GameActivity>()
        game.btn_game_restart.performClick()
        assertTrue(game.viewWithText(string(R.string.didnt_play_yet)) != null)

        game.bet(game.miss())
        val date = settings.date
        game.btn_game_restart.performClick()
        // After one bet, the restart alert is formatted with the argument 1.
        assertTrue(game.viewWithText(string(R.string.restart_game, 1)) != null)
        game.tap(string(R.string.yes))
        // Answering yes takes an hour off the date; the ad route below leaves the date unchanged.
        assertEquals(date - getHour(1), settings.date)
        idle(100)
        assertEquals(0, game.rows())

        game.bet(game.miss())
        val before = settings.date
        game.btn_game_restart.performClick()
        game.tap(string(R.string.watch_the_ad))
        assertEquals(before, settings.date)
        idle(100)
        assertEquals(0, game.rows())
    }

    @Test
    fun leavingWithoutABetCostsTenDaysOrAnAdAndAfterABetJustLeaves() {
        val unpaid = launch<GameActivity>()
        val date = settings.date
        unpaid.btn_game_back.performClick()
        assertTrue(unpaid.viewWithText(string(R.string.left_without_play)) != null)
        unpaid.tap(string(R.string.ok))
        assertEquals(date - getDay(10), settings.date)
        assertTrue(unpaid.isFinishing)

        val watched = launch<GameActivity>()
        // Back without a bet does not finish the screen until its alert is answered.
        watched.onBackPressed()
        assertFalse(watched.isFinishing)
        watched.tap(string(R.string.watch_the_ad))
        assertEquals(date - getDay(10), settings.date)
        assertTrue(watched.isFinishing)

        val played = launch<GameActivity>()
        played.bet(played.miss())
        played.btn_game_back.performClick()
        assertNull(played.viewWithText(string(R.string.left_without_play)))
        assertTrue(played.isFinishing)
    }

    @Test
    fun theCounterOpensTheShopAndIsRedrawnOnReturnAndTheClockShowsTheTimeLeftAndItsChanges() {
        // The offsets sum to 1 y 2 d 3 h 4 min 8.5 s. The extra half second absorbs the time spent
        // before the label is drawn, so it still reads 08 seconds.
        settings.date = System.currentTimeMillis() + getYear(1) + getDay(2) + getHour(3) + getMinute(4) + 8_500
        val game = launch<GameActivity>()
        assertEquals("01:02:03:04:08", game.txt_game_countdown.text.toString())
        assertTrue(game.hidden().all { it in palette })

        game.txt_game_info.performClick()
        val shop = shadowOf(game).nextStartedActivityForResult
        assertEquals(PurchaseActivity::class.java.name, shop.intent.component!!.className)
        settings.attempts = 7
        // Coming back from the shop redraws the counter from the settings, so the 7 set in between
        // is shown.
        shadowOf(game).receiveResult(shop.intent, 0, null)
        assertEquals("7", game.txt_game_info.text.toString())

        game.bet(game.miss())
        // After a bet, the points label takes the clock's place and is gone again by 2.5 s of
        // looper time.
        assertEquals(View.VISIBLE, game.txt_game_points.visibility)
        assertEquals(View.INVISIBLE, game.txt_game_countdown.visibility)
        assertEquals(string(R.string.minus_minute), game.txt_game_points.text.toString())
        idle(2_500)
        assertEquals(View.INVISIBLE, game.txt_game_points.visibility)
        assertEquals(View.VISIBLE, game.txt_game_countdown.visibility)
    }
}
