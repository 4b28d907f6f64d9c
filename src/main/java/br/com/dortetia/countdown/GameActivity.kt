/*
 * Runs a colour-guessing round and ties its results to a countdown date kept in app.settings. The
 * player moves four of eight coloured bullets from a palette into bet slots and then submits them.
 * Views are tracked by tag, where "grey" marks an empty slot or a palette bullet already placed,
 * and game.slots mirrors what the slots hold. Game callbacks rebuild the list adapter, charge one
 * attempt and reset the board. Rewarded ads, loaded on each resume, let the player skip penalties
 * or earn attempts, and each change to the date restarts the countdown and plays a short points
 * animation.
 */
package br.com.dortetia.countdown

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.dortetia.countdown.adapters.BetsAdapter
import br.com.dortetia.countdown.extensions.getDay
import br.com.dortetia.countdown.extensions.getHour
import br.com.dortetia.countdown.extensions.getMinute
import br.com.dortetia.countdown.extensions.getYear
import br.com.dortetia.countdown.extensions.hide
import br.com.dortetia.countdown.extensions.show
import br.com.dortetia.countdown.extensions.str
import br.com.dortetia.countdown.models.DeathTimer
import br.com.dortetia.countdown.models.Game
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.tapadoo.alerter.Alerter
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import khronos.Dates
import kotlinx.android.synthetic.main.activity_game.*
import org.jetbrains.anko.startActivityForResult

/**
 * Holds the board views, the Game engine and the ad state for one play session; tries and watched
 * live only as long as this instance.
 */
class GameActivity : AppCompatParentActivity() {

    /**
     * Created in onCreate before initViews, because initDefaultValues already looks up drawables
     * in game.bullets.
     */
    private lateinit var game: Game
    /**
     * Kept in slot order, so entry i matches game.slots[i] and the i-th element of betPosted.
     */
    private lateinit var gameBetBullets: MutableList<ImageView>
    /**
     * Keyed by colour name; every key must also be present in game.bullets, or the !! lookups
     * throw.
     */
    private lateinit var gameBullets: MutableMap<String, ImageView>
    private lateinit var betsAdapter: BetsAdapter
    /**
     * Restarted through startDeathTimer after every change to the stored date, so the display
     * follows the new value.
     */
    var death: DeathTimer = DeathTimer()
    /**
     * Counts bets accepted in this session. At zero, leaving brings up the ten-day penalty prompt,
     * and a win sets it to 9999 so that prompt is skipped.
     */
    private var tries: Int = 0
    /**
     * Stays null until a load succeeds. It returns to null after a failed load and as soon as an
     * ad starts showing, so each loaded ad is shown at most once.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * True only from the moment a reward is earned until the ad is dismissed.
     */
    private var watched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)

        // Built before initViews and initListeners; initListeners ends by calling game.start(), so
        // all views and callbacks must exist first.
        game = Game(this)

        initViews()
        initListeners()
    }

    /**
     * Also runs on the first show, so a fresh ad is requested whenever the activity returns,
     * including after an ad closes or PurchaseActivity finishes.
     */
    override fun onResume() {
        super.onResume()
        setupRewardedAd()
        startDeathTimer()
    }

    /**
     * The system back key goes through the same exit check as the on-screen back button.
     */
    override fun onBackPressed() {
        finishActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes the attempts counter whatever the request or result code, which also covers
        // purchases made in PurchaseActivity.
        txt_game_info.text = app.settings.attempts.toString()
    }

    private fun initListeners() {
        game_bullet_red.setOnClickListener(onClickListener)
        game_bullet_green.setOnClickListener(onClickListener)
        game_bullet_blue.setOnClickListener(onClickListener)
        game_bullet_brown.setOnClickListener(onClickListener)
        game_bullet_purple.setOnClickListener(onClickListener)
        game_bullet_rose.setOnClickListener(onClickListener)
        game_bullet_navy.setOnClickListener(onClickListener)
        game_bullet_yellow.setOnClickListener(onClickListener)

        // Tapping a filled slot sends its bullet back to the palette.
        game_bet_bullet0.setOnClickListener(onChoosedClickListener)
        game_bet_bullet1.setOnClickListener(onChoosedClickListener)
        game_bet_bullet2.setOnClickListener(onChoosedClickListener)
        game_bet_bullet3.setOnClickListener(onChoosedClickListener)

        txt_game_info.setOnClickListener {
            startActivityForResult<PurchaseActivity>(1000)
        }

        btn_game_go.setOnClickListener {
            // With no attempts left, the bet is never read; watching an ad adds five attempts,
            // e.g. 0 becomes 5.
            if (app.settings.attempts <= 0) {
                alerter.setText(str(R.string.attempts_finished))
                        .setDuration(30_000)
                        .addButton(str(R.string.buy_attempts), R.style.AlertButton, View.OnClickListener {
                            Alerter.hide()
                            startActivityForResult<PurchaseActivity>(1000)
                        })
                        .addButton(str(R.string.watch_to_win_attempts), R.style.AlertButton, View.OnClickListener {
                            Alerter.hide()
                            // This lambda runs only from the reward callback, so closing the ad
                            // early grants nothing.
                            showRewardedAd {
                                app.settings.attempts += 5
                                txt_game_info.text = app.settings.attempts.toString()
                            }
                        })
                        .show()
                return@setOnClickListener
            }

            // Slot contents are read from the view tags; any slot still tagged "grey" is empty and
            // makes the bet invalid below.
            game.betPosted = arrayOf(
                    game_bet_bullet0.tag.toString(),
                    game_bet_bullet1.tag.toString(),
                    game_bet_bullet2.tag.toString(),
                    game_bet_bullet3.tag.toString()
            )

            when {
                // A rejected bet changes neither tries nor the date.
                game.betExists || game.betPosted.contains("grey") -> {
                    Toast.makeText(this, R.string.wrong_bet, Toast.LENGTH_LONG).show()
                }
                else -> {
                    // betCheck receives the current time and its result is added through the
                    // adapter; tries rises only for accepted bets.
                    betsAdapter.add(game.betCheck(Dates.today.time))
                    tries += 1

                    if (game.hasWinner) {
                        game.playSound("winner")

                        // The reward is applied in the hide listener, so it takes effect when the
                        // alert closes, not when it appears.
                        alerter.setText(str(R.string.winner))
                                .setDuration(10_000)
                                .setOnHideListener {
                                    app.settings.date += getYear(1)
                                    // Attempts are reset to 10 rather than increased, e.g. 2
                                    // remaining becomes 10.
                                    app.settings.attempts = 10
                                    animatePoints(str(R.string.plus_year))
                                    startDeathTimer()
                                    tries = 9999 //To avoid ask if want to play before finish the activity
                                    game.restart()
                                }
                                .show()
                    } else {
                        game.playSound()

                        Toast.makeText(this, R.string.you_missed, Toast.LENGTH_LONG).show()
                        // Each miss costs one minute; game.prepareNew then readies the next bet.
                        app.settings.date -= getMinute(1)
                        animatePoints(str(R.string.minus_minute))
                        startDeathTimer()
                        game.prepareNew()
                    }
                }
            }
        }

        btn_game_back.setOnClickListener {
            finishActivity()
        }

        btn_game_restart.setOnClickListener {
            // The number of bets already placed sets the price of a restart, e.g. three bets cost
            // getHour(1) * 3.
            val hours = game.bets.size

            if (hours == 0) {
                alerter.setText(str(R.string.didnt_play_yet))
                        .setDuration(4_000)
                        .show()
                return@setOnClickListener
            }

            alerter.setText(str(R.string.restart_game, hours))
                    .setDuration(30_000)
                    .addButton(str(R.string.yes), R.style.AlertButton, View.OnClickListener {
                        Alerter.hide()
                        app.settings.date -= getHour(1) * hours
                        animatePoints(str(R.string.minus_hours, hours))
                        startDeathTimer()
                        game.playSound()
                        game.restart()
                    })
                    .addButton(str(R.string.watch_the_ad), R.style.AlertButton, View.OnClickListener {
                        Alerter.hide()
                        // The ad path restarts the game without touching the date.
                        showRewardedAd {
                            game.playSound()
                            game.restart()
                        }
                    })
                    .show()
        }

        btn_game_help.setOnLongClickListener {
            // A long press shows game.raffledSequence in a toast.
            Toast.makeText(this, game.raffledSequence, Toast.LENGTH_SHORT).show()
            true
        }

        // All three callbacks are assigned before game.start(), so they are in place for anything
        // start triggers.
        game.onStartListener = {
            betsAdapter = BetsAdapter(game.bets, game.bullets)
            game_list.adapter = betsAdapter
        }

        // Each call spends one attempt and refreshes the counter; the go button treats zero or
        // less as exhausted.
        game.onBetsChangeListener = {
            app.settings.attempts -= 1
            txt_game_info.text = app.settings.attempts.toString()
        }

        // Resets the board, then scrolls to the last bet if there is one.
        game.onBetNewListener = {
            initDefaultValues()

            if (game.bets.isNotEmpty())
                game_list.smoothScrollToPosition(game.bets.size - 1)
        }

        game.start()
    }

    private fun initViews() {
        gameBetBullets = mutableListOf(game_bet_bullet0, game_bet_bullet1, game_bet_bullet2, game_bet_bullet3)
        gameBullets = mutableMapOf(
                "red" to game_bullet_red,
                "green" to game_bullet_green,
                "blue" to game_bullet_blue,
                "brown" to game_bullet_brown,
                "purple" to game_bullet_purple,
                "rose" to game_bullet_rose,
                "navy" to game_bullet_navy,
                "yellow" to game_bullet_yellow
        )
        // Shows the attempts count when the screen is built; the Game callbacks and
        // onActivityResult keep it current afterwards.
        txt_game_info.text = app.settings.attempts.toString()

        initDefaultValues()

        // Reverse layout draws position 0 at the bottom of the list.
        game_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        game_list.hasFixedSize()
        game_list.itemAnimator = SlideInUpAnimator(OvershootInterpolator())
    }

    private fun initDefaultValues() {
        // Empty slots are hidden with alpha 0 and tagged "grey", so betPosted can detect them.
        for (bet in gameBetBullets) {
            bet.apply {
                setImageResource(R.drawable.ic_bullet_grey_gradient)
                tag = "grey"
                alpha = 0f
            }
        }

        // Palette bullets get their colour drawable and tag back, undoing the grey placeholder
        // left when they were moved into a slot.
        for (color in gameBullets.keys) {
            gameBullets[color]!!.apply {
                setImageResource(game.bullets[color]!!)
                tag = color
                alpha = 1f
            }
        }
    }

    // Leaving without any bet costs ten days unless the user watches an ad
    private fun finishActivity() {
        if (tries == 0) {
            alerter.setText(str(R.string.left_without_play))
                    .setDuration(30_000)
                    .addButton(str(R.string.ok), R.style.AlertButton, View.OnClickListener {
                        Alerter.hide()
                        app.settings.date -= getDay(10)
                        animatePoints(str(R.string.minus_day, 10))
                        startDeathTimer()
                        game.playSound()
                        finish()
                    })
                    .addButton(str(R.string.watch_the_ad), R.style.AlertButton, View.OnClickListener {
                        Alerter.hide()
                        // The penalty is skipped only after the reward is earned; dismissing the
                        // ad early leaves the activity open.
                        showRewardedAd {
                            finish()
                        }
                    })
                    .show()
        } else {
            // Once any bet has been accepted, leaving costs nothing.
            finish()
        }
    }

    private fun setupRewardedAd() {
        // Each call starts a new load; on success it replaces rewardedAd, and on failure it leaves
        // rewardedAd null so showRewardedAd reports that no ad is ready.
        RewardedAd
                .load(this,
                        "ca-app-pub-0000000000000000/0000000000",
                        AdRequest.Builder().build(),
                        object : RewardedAdLoadCallback() {
                            override fun onAdFailedToLoad(addError: LoadAdError) {
                                rewardedAd = null
                            }

                            override fun onAdLoaded(rewAd: RewardedAd) {
                                rewardedAd = rewAd

                                // watched is shared by every show of this loaded ad, set by its
                                // reward and reset after each dismissal.
                                rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        // A dismissal without a reward shows a hint, then watched
                                        // is cleared for the next show.
                                        if (!watched)
                                            Toast.makeText(this@GameActivity, str(R.string.watch_entire_video), Toast.LENGTH_SHORT).show()
                                        watched = false
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {}

                                    override fun onAdShowedFullScreenContent() {
                                        // Clearing the reference keeps this ad from being shown
                                        // twice; the next ad comes from setupRewardedAd on resume.
                                        rewardedAd = null
                                    }
                                }
                            }
                        })
    }

    /**
     * listener runs only inside onUserEarnedReward, never on dismissal. When no ad is loaded, a
     * toast appears and nothing else happens.
     */
    internal fun showRewardedAd(listener: () -> Unit = {}) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    watched = true
                    listener.invoke()
                }
            })
        } else {
            Toast.makeText(this, str(R.string.rewarded_ad_was_not_loaded), Toast.LENGTH_SHORT).show()
        }
    }

    internal fun startDeathTimer() {
        // Each field is zero-padded to two digits, e.g. 3 years, 11 months, 5 days, 0 hours and 7
        // minutes show as "03:11:05:00:07"; values of 100 or more keep all their digits.
        death.onUpdateListener = { years, months, days, hours, minutes ->
            val strYears = years.toString().padStart(2, '0')
            val strMonth = months.toString().padStart(2, '0')
            val strDays = days.toString().padStart(2, '0')
            val strHours = hours.toString().padStart(2, '0')
            val strMinutes = minutes.toString().padStart(2, '0')

            txt_game_countdown.text = "$strYears:$strMonth:$strDays:$strHours:$strMinutes"
        }
        // Called again after every date change; the listener is reassigned each time before the
        // timer starts.
        death.start()
    }

    /**
     * The points text replaces the countdown for about 2.4 seconds: an 800 ms fade and zoom in, an
     * 800 ms hold, and an 800 ms fade and zoom out, after which the countdown returns.
     */
    internal fun animatePoints(points: String) {
        txt_game_countdown.hide()

        txt_game_points.text = points
        txt_game_points.alpha = 0f
        txt_game_points.show()

        ViewAnimator.animate(txt_game_points)
                .alpha(0f, 1f)
                .zoomIn()
                .duration(800)
                .onStop {
                    // The 800 ms delay is the hold between the two animations.
                    Handler().postDelayed({
                        ViewAnimator.animate(txt_game_points)
                                .alpha(1f, 0f)
                                .zoomOut()
                                .duration(800)
                                .onStop {
                                    txt_game_points.hide()
                                    txt_game_countdown.show()
                                }
                                .start()
                    }, 800)
                }
                .start()
    }

    /**
     * Palette tap: a "grey" tag means the bullet is already in a slot, so the tap is ignored.
     * Otherwise the colour fills the first empty slot, e.g. [red, grey, grey, grey] plus blue
     * gives [red, blue, grey, grey]. With all four slots full, nothing changes.
     */
    private val onClickListener = View.OnClickListener { view ->
        val color = view.tag as String

        if (color == "grey") return@OnClickListener

        game.slots.forEachIndexed { i, bullet ->
            if (bullet == "grey") {
                // game.slots changes at once. The slot's tag changes only when the animation
                // starts, and the palette bullet turns grey only when it stops.
                game.slots[i] = color

                ViewAnimator.animate(gameBullets[color]!!)
                        .alpha(1f, 0f).duration(200)
                        .andAnimate(gameBetBullets[i])
                        .alpha(0f, 1f).duration(200)
                        .onStart {
                            gameBetBullets[i].setImageResource(game.bullets[color]!!)
                            gameBetBullets[i].tag = color
                        }
                        .onStop {
                            gameBullets[color]!!.setImageResource(R.drawable.ic_bullet_grey_gradient)
                            gameBullets[color]!!.tag = "grey"
                        }
                        .start()

                // Returning stops the scan, so the colour fills only one slot.
                return@OnClickListener
            }
        }
    }

    /**
     * Slot tap: clears the first slot in game.slots holding the tapped colour and fades the
     * matching palette bullet back in with its colour and tag.
     */
    private val onChoosedClickListener = View.OnClickListener { view ->
        val color = view.tag as String

        if (color == "grey") return@OnClickListener

        game.slots.forEachIndexed { i, bullet ->
            if (bullet == color) {
                game.slots[i] = "grey"

                ViewAnimator.animate(gameBetBullets[i])
                        .alpha(1f, 0f).duration(200)
                        .andAnimate(gameBullets[color]!!)
                        .alpha(0f, 1f).duration(200)
                        .onStart {
                            gameBullets[color]!!.setImageResource(game.bullets[color]!!)
                            gameBullets[color]!!.tag = color
                        }
                        .onStop {
                            // The slot turns grey only when the animation ends, so until then its
                            // tag still holds the colour.
                            gameBetBullets[i].setImageResource(R.drawable.ic_bullet_grey_gradient)
                            gameBetBullets[i].tag = "grey"
                        }
                        .start()

                return@OnClickListener
            }
        }
    }
}
