/*
 * Runs a colour code-guessing round. raffle() draws a secret of four distinct colours, betCheck()
 * scores the player's four picks in betPosted against it, and hasWinner compares the two
 * sequences. The UI is driven by the listener callbacks fired from start(), restart(),
 * prepareNew() and betCheck(). playSound() swaps a single MediaPlayer between the laugh and scream
 * clips.
 */
package br.com.dortetia.countdown.models

import android.app.Activity
import android.media.MediaPlayer
import br.com.dortetia.countdown.R

class Game(var ctx: Activity) {

    var onInitListener: () -> Unit = {}
    var onStartListener: () -> Unit = {}
    var onWinListener: () -> Unit = {}
    var onBetsChangeListener: () -> Unit = {}
    var onBetNewListener: () -> Unit = {}

    var slots = arrayOf("grey", "grey", "grey", "grey")
    var raffled: Array<String> = arrayOf("grey", "grey", "grey", "grey")
    /**
     * Holds the player's current picks, one colour name per position; they are joined into
     * betSequence for comparison.
     */
    var betPosted = arrayOf("", "", "", "")

    lateinit var context: Activity
    /**
     * Insertion order matters here: raffle() picks by index from the first eight keys, red through
     * yellow, so the remaining keys are never drawn.
     */
    var bullets = mutableMapOf(
        "red"   to R.drawable.ic_bullet_red_gradient,
        "green"   to R.drawable.ic_bullet_green_gradient,
        "blue"  to R.drawable.ic_bullet_blue_gradient,
        "brown" to R.drawable.ic_bullet_brown_gradient,
        "purple"  to R.drawable.ic_bullet_purple_gradient,
        "rose" to R.drawable.ic_bullet_rose_gradient,
        "navy" to R.drawable.ic_bullet_navy_gradient,
        "yellow"  to R.drawable.ic_bullet_yellow_gradient,
        "white" to R.drawable.ic_bullet_white_gradient,
        "black"  to R.drawable.ic_bullet_black_gradient,
        "grey"  to R.drawable.ic_bullet_grey_gradient,
        "wtransparent"  to R.drawable.ic_bullet_transparent
    )

    var sounds: Array<Int> = arrayOf(
        R.raw.so_laugh_00,
        R.raw.so_laugh_01,
        R.raw.so_laugh_02,

        R.raw.so_scream_00,
        R.raw.so_scream_01,
        R.raw.so_scream_02,
        R.raw.so_scream_03,
        R.raw.so_scream_04,
    )

    lateinit var mediaPlayer: MediaPlayer

    /**
     * context must be assigned before MediaPlayer.create uses it.
     */
    init {
        context = ctx
        mediaPlayer = MediaPlayer.create(context, sounds[(0..7).random()])
    }

    var bets:MutableList<Bet> = mutableListOf()
    var bet: Bet = Bet()
    val raffledSequence
        get() = raffled.joinToString("")

    val betSequence
        get() = betPosted.joinToString("")

    /**
     * True when a bet with the same joined sequence is already in bets; betCheck() does not add to
     * bets itself.
     */
    val betExists: Boolean
        get() = bets.find { it.seq == betSequence } != null

    val hasWinner: Boolean
        get() = raffledSequence == betSequence

    fun betCheck(time: Long): Bet {
        bet = Bet().apply {
            seq = betSequence
            b0 = betPosted[0]
            b1 = betPosted[1]
            b2 = betPosted[2]
            b3 = betPosted[3]
        }

        // Each position scores white for an exact match, black when the colour appears elsewhere
        // in the secret, and wtransparent otherwise.
        val t = arrayOf("wtransparent", "wtransparent", "wtransparent", "wtransparent")
        t[0] = if (raffled[0] == bet.b0) "white" else (if (raffled.contains(bet.b0)) "black" else "wtransparent")
        t[1] = if (raffled[1] == bet.b1) "white" else (if (raffled.contains(bet.b1)) "black" else "wtransparent")
        t[2] = if (raffled[2] == bet.b2) "white" else (if (raffled.contains(bet.b2)) "black" else "wtransparent")
        t[3] = if (raffled[3] == bet.b3) "white" else (if (raffled.contains(bet.b3)) "black" else "wtransparent")

        // An alphabetical sort orders black before white before wtransparent. For example, [white,
        // wtransparent, black, white] gives t3 black, t2 white, t1 white and t0 wtransparent,
        // which hides which position earned which peg.
        bet.t3 = t.sortedArray()[0]
        bet.t2 = t.sortedArray()[1]
        bet.t1 = t.sortedArray()[2]
        bet.t0 = t.sortedArray()[3]

        bet.time = time

        onBetsChangeListener()

        return bet
    }

    fun prepareNew() {
        slots = arrayOf("grey", "grey", "grey", "grey")
        onBetNewListener()
    }

    fun playSound(type:String = "random") {
        // Releases the previous player before creating the next one; any type other than "random"
        // plays sounds[0].
        mediaPlayer.release()
        if(type == "random") {
            mediaPlayer = MediaPlayer.create(context, sounds[(0..7).random()])
        } else {
            mediaPlayer = MediaPlayer.create(context, sounds[0])
        }
        mediaPlayer.start()
    }


    fun raffle() {
        // Pick four distinct colours among the first eight bullets
        var numbers: MutableList<Int> = mutableListOf()
        // Keeps redrawing until four different indices are held, so the loop may repeat, but it
        // always ends with distinct colours.
        while (numbers.size < 4) {
            val number = (0..7).random()
            if (!numbers.contains(number)) {
                numbers.add(number)
            }
        }
        raffled[0] = bullets.keys.toMutableList()[numbers[0]]
        raffled[1] = bullets.keys.toMutableList()[numbers[1]]
        raffled[2] = bullets.keys.toMutableList()[numbers[2]]
        raffled[3] = bullets.keys.toMutableList()[numbers[3]]
    }

    /**
     * Order: clear the history and notify, draw a new secret, announce the start, then reset the
     * slots.
     */
    fun restart() {
        bets.clear()
        onBetsChangeListener()
        raffle()
        onStartListener()
        prepareNew()
    }

    fun start() {
        raffle()
        onStartListener()
    }
}
