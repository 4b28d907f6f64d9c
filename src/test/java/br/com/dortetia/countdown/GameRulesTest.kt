/*
 * Checks of the game model and of the bets adapter. Robolectric is needed because a Game is built
 * from a launched GameActivity.
 */
package br.com.dortetia.countdown

import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.countdown.adapters.BetsAdapter
import br.com.dortetia.countdown.models.Bet
import br.com.dortetia.countdown.models.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    /**
     * soundsPlayable comes first so Robolectric's media player knows a sound length before the
     * activity starts.
     */
    private fun game() = soundsPlayable().let { Game(launch<GameActivity>()) }

    @Test
    fun betsScoreWhiteForThePlaceBlackForElsewhereAndSortTheTips() {
        val game = game()
        game.raffled = arrayOf("red", "green", "blue", "brown")
        game.betPosted = arrayOf("red", "blue", "navy", "green")
        val bet = game.betCheck(1L)
        // Traced: red in its place gives white, blue and green placed elsewhere give black, and
        // navy, which is absent, gives the remaining wtransparent. The expected order is a
        // descending string sort, so wtransparent comes before white and black comes last.
        assertEquals(listOf("wtransparent", "white", "black", "black"), listOf(bet.t0, bet.t1, bet.t2, bet.t3))
        assertEquals("redbluenavygreen", bet.seq)
        assertFalse(game.hasWinner)
        assertFalse(game.betExists)
        // betCheck does not store the bet; betExists turns true only after this add.
        game.bets.add(bet)
        assertTrue(game.betExists)

        game.betPosted = game.raffled.copyOf()
        val win = game.betCheck(2L)
        assertEquals(List(4) { "white" }, listOf(win.t0, win.t1, win.t2, win.t3))
        assertTrue(game.hasWinner)
    }

    @Test
    fun theRafflePicksFourDistinctColoursAmongTheFirstEight() {
        val game = game()
        val firstEight = game.bullets.keys.take(8)
        repeat(200) {
            game.raffle()
            assertEquals(4, game.raffled.distinct().size)
            assertTrue(game.raffled.all { it in firstEight })
        }
    }

    @Test
    fun betsSitBetweenAHeaderAndAFooter() {
        val adapter = BetsAdapter(mutableListOf(Bet(), Bet()))
        // The header is at 0, the bets at 1 and 2 and the footer at 3, so itemCount is the number
        // of bets plus two.
        assertEquals(listOf(0, 1, 1, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val inserted = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        adapter.add(Bet())
        // The new bet is inserted at 3, which pushes the footer to 4.
        assertEquals(listOf(3), inserted)
        assertEquals(2, adapter.getItemViewType(4))
    }
}
