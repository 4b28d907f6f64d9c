/*
 * Runs the countdown screen: a sliding drawer menu, a banner ad, and five
 * year/day/hour/minute/second fields fed by a DeathTimer. A hidden code is entered on the seconds
 * field, where a tap adds "." and a long press adds "-". Any wrong symbol resets the code,
 * subtracts 30.getSeconds() from app.settings.date and restarts the timer. Completing the code
 * shows an alert, and hiding that alert opens GameActivity for a result. Any activity result then
 * starts the timer again. Drawer items and the reset icon all go through menuOnClickListener,
 * which dispatches on MenuBase ids.
 */
package br.com.dortetia.countdown

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.countdown.adapters.MenusAdapter
import br.com.dortetia.countdown.extensions.colorify
import br.com.dortetia.countdown.extensions.getSeconds
import br.com.dortetia.countdown.extensions.hide
import br.com.dortetia.countdown.extensions.show
import br.com.dortetia.countdown.extensions.str
import br.com.dortetia.countdown.models.DeathTimer
import br.com.dortetia.countdown.models.MenuBase

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.tapadoo.alerter.OnHideAlertListener
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder

import org.jetbrains.anko.browse
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MainActivity : AppCompatParentActivity() {

    private lateinit var slidingMenu : SlidingRootNav

    var death : DeathTimer = DeathTimer()

    /**
     * Holds the code typed so far; it is cleared on a wrong symbol and again once the full
     * sequence is reached.
     */
    var sos      : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Passing savedInstanceState lets the drawer restore its open or closed state after
        // recreation.
        slidingMenu = SlidingRootNavBuilder(this)
            .withSavedState(savedInstanceState)
            .withMenuLayout(R.layout.menu_left_drawer)
            .withDragDistance(240)
            .withRootViewScale(0.70f)
            .withRootViewElevation(10)
            .withRootViewYTranslation(4)
            .inject()
        // The gradient runs from top-left to bottom-right, with grey_900 listed twice so that the
        // middle band stays at that shade longer before reaching black.
        val colors = intArrayOf(
            colorify(R.color.grey_800),
            colorify(R.color.grey_900),
            colorify(R.color.grey_900),
            colorify(R.color.black))
        val gd = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
        findViewById<RelativeLayout>(R.id.main_left_drawer_container).background = gd
        initViews()
        initListeners()
        startDeathTimer()
    }

    override fun onResume() {
        super.onResume()
        // A new ad is requested on every resume. The view is shown only once an ad loads and is
        // hidden if loading fails.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adview).loadAd(adRequest)
        findViewById<AdView>(R.id.adview).adListener = object: AdListener() {
            override fun onAdLoaded() {
                findViewById<AdView>(R.id.adview).show()
            }

            override fun onAdFailedToLoad(p0: LoadAdError) {
                findViewById<AdView>(R.id.adview).hide(true)
            }
        }
        // Rebuilt on every resume so the rate entry disappears once app.settings.alreadyRated
        // becomes true, for example after the user returns from the store.
        setupDrawer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every request and result code, including the 1000 request made for
        // GameActivity.
        death.start()
    }

    private fun initViews() {

    }

    private fun initListeners() {
        findViewById<TextView>(R.id.txt_seconds).setOnClickListener {
            // These are exactly the prefixes whose next expected symbol is a dot. For example,
            // from "...---" three more taps reach "...---...", while a tap on "..." falls into the
            // reset branch.
            if (sos in listOf("", ".", "..", "...---", "...---.", "...---..")) {
                sos += "."
            } else {
                sos = ""
                toast(R.string.wrong_code)
                app.settings.date -= 30.getSeconds()
                startDeathTimer()
            }
            findViewById<TextView>(R.id.txt_code).text = sos
            // Checked after the label update, so the completed code flashes briefly before the
            // code and label are cleared.
            if (sos == "...---...") {
                sos = ""
                findViewById<TextView>(R.id.txt_code).text = sos
                alerter.setText(str(R.string.user_agreement_broken))
                        .setDuration(10000)
                        .setOnHideListener(object : OnHideAlertListener {
                            override fun onHide() {
                                // Uses request code 1000; onActivityResult restarts the timer when
                                // GameActivity returns.
                                startActivityForResult<GameActivity>(1000)
                            }
                        })
                        .show()
            }
        }
        findViewById<TextView>(R.id.txt_seconds).setOnLongClickListener {
            // The only prefixes where a dash is expected. For example, "..." becomes "...-", then
            // "...--", then "...---".
            if (sos in listOf("...", "...-", "...--")) {
                sos += "-"
            } else {
                sos = ""
                toast(R.string.wrong_code)
                app.settings.date -= 30.getSeconds()
                startDeathTimer()
            }
            findViewById<TextView>(R.id.txt_code).text = sos
            // Returning true consumes the long press, so the click listener does not also add a
            // dot.
            true
        }
    }

    fun startDeathTimer() {
        // All fields are reset to white first. Then the field just above the largest non-zero unit
        // turns red. For example, 0 years, 0 days and 5 hours turns the days field red. When every
        // unit is zero, the seconds field turns red.
        death.onUpdateListener = {years, days, hours, minutes, seconds ->
            findViewById<TextView>(R.id.txt_years).setTextColorResource(R.color.white)
            findViewById<TextView>(R.id.txt_days).setTextColorResource(R.color.white)
            findViewById<TextView>(R.id.txt_hours).setTextColorResource(R.color.white)
            findViewById<TextView>(R.id.txt_minutes).setTextColorResource(R.color.white)
            findViewById<TextView>(R.id.txt_seconds).setTextColorResource(R.color.white)
            if (years == 0L && days > 0L) {
                findViewById<TextView>(R.id.txt_years).setTextColorResource(R.color.red_900)
            }
            if (years == 0L && days == 0L && hours > 0L){
                findViewById<TextView>(R.id.txt_days).setTextColorResource(R.color.red_900)
            }
            if (years == 0L && days == 0L && hours == 0L && minutes > 0L){
                findViewById<TextView>(R.id.txt_hours).setTextColorResource(R.color.red_900)
            }
            if (years == 0L && days == 0L && hours == 0L && minutes == 0L && seconds > 0L){
                findViewById<TextView>(R.id.txt_minutes).setTextColorResource(R.color.red_900)
            }
            if (years == 0L && days == 0L && hours == 0L && minutes == 0L && seconds == 0L){
                findViewById<TextView>(R.id.txt_seconds).setTextColorResource(R.color.red_900)
            }
            findViewById<TextView>(R.id.txt_years).text  = years.toString().padStart(2, '0')
            findViewById<TextView>(R.id.txt_days).text   = days.toString().padStart(2, '0')
            findViewById<TextView>(R.id.txt_hours).text  = hours.toString().padStart(2, '0')
            findViewById<TextView>(R.id.txt_minutes).text= minutes.toString().padStart(2, '0')
            findViewById<TextView>(R.id.txt_seconds).text= seconds.toString().padStart(2, '0')
        }
        // Called after the listener is attached so that the updates produced by the timer reach
        // the fields.
        death.randomize()
    }

    private fun setupDrawer() {
        // The list mixes MenuBase items with a plain string entry, which MenusAdapter receives as
        // is. The rate item is added only while app.settings.alreadyRated is false.
        val menus = mutableListOf<Any>()
        menus.add(MenuBase(201, -1, str(R.string.shop)))
        if (!app.settings.alreadyRated)
            menus += MenuBase(204, -1, str(R.string.rate_me))
        menus += ""
        menus += MenuBase(205, -1, str(R.string.dont_hack_me))

        findViewById<RecyclerView>(R.id.main_menu).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.main_menu).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.main_menu).layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)

        val menusAdapter = MenusAdapter(menus) { menuBase: MenuBase -> menuOnClickListener(menuBase) }
        findViewById<RecyclerView>(R.id.main_menu).adapter = menusAdapter
        // The reset icon goes through the same dispatcher using id 300, which no drawer entry
        // carries.
        findViewById<ImageView>(R.id.main_reset).setOnClickListener {
            menuOnClickListener(MenuBase(300, -1, "*"))
        }
    }

    private fun menuOnClickListener(i: MenuBase) {
        when (i.id) {
            201 -> startActivity<PurchaseActivity>()
            204 -> try {
                // Tries the Play Store app first and falls back to the web listing when no
                // activity handles the market scheme.
                browse("market://details?id=$packageName")
            } catch (e: ActivityNotFoundException) {
                browse("https://play.google.com/store/apps/details?id=$packageName")
            }
            300 -> {
                // Resets the agreement flag and sets attempts back to 10, then reinitializes the
                // timer and randomizes it again.
                app.settings.userAgreementAccepted = false
                app.settings.attempts = 10
                death.initialize()
                death.randomize()
            }
            205 -> toast(R.string.tip01)
        }
    }

}
