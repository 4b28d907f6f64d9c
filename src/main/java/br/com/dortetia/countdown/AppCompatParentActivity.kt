/*
 * Sets up a shared base activity that later screens extend, giving them a fullscreen, title-less
 * window, a coroutine scope tied to the activity's life, a few millisecond constants and a preset
 * Alerter banner. Subclasses must call super.onCreate before setContentView so that the window
 * feature and flags are applied first. Coroutines launched on this scope run on the IO dispatcher
 * and are all cancelled in onDestroy. getNavigationBarSize compares the usable display size with
 * the real display size to work out where the system bar sits.
 */
package br.com.dortetia.countdown

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import br.com.dortetia.countdown.app.App
import br.com.dortetia.countdown.app.CDApplication

import com.facebook.appevents.AppEventsLogger
import com.tapadoo.alerter.Alerter

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class AppCompatParentActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Declared before coroutineContext so that app already holds a value when its
     * loggingExceptionHandler is read during construction.
     */
    var app: CDApplication = App()

    /**
     * 365 days in milliseconds: 365 × 86400000 = 31536000000.
     */
    val year : Long = 31536000000L

    val day : Long = 86400000

    val hour : Long = 3600000

    val minute  : Long = 60000

    private val job = Job()

    /**
     * The Job is the parent of every coroutine launched here, so cancelling it in onDestroy stops
     * them all.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO + app.loggingExceptionHandler

    lateinit var logger: AppEventsLogger

    /**
     * The side case is checked first. For example, real 1080x2340 and usable 1080x2214 fail the
     * width check, so the result is Point(1080, 126), the bar height at the bottom.
     */
    fun getNavigationBarSize(): Point? {
        val appUsableSize = getAppUsableScreenSize()
        val realScreenSize = getRealScreenSize()

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return Point(realScreenSize.x - appUsableSize.x, appUsableSize.y)
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return Point(appUsableSize.x, realScreenSize.y - appUsableSize.y)
        }

        // navigation bar is not present
        return null
    }

    private fun getAppUsableScreenSize(): Point {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    private fun getRealScreenSize(): Point {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        return size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before any content view is set, which is why this runs
        // inside onCreate ahead of the subclass's setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Finishes the activity outright instead of running the default back handling.
        finish()
    }

    fun logSentFriendRequestEvent(){

    }

    val alerter : Alerter
        get() {
            // A new, preconfigured Alerter is built on every read; callers add the text and
            // duration, then call show.
            return Alerter.create(this)
                    .setTitle(R.string.app_name)
                    .setTitleAppearance(R.style.AlerterTextAppearance_Title)
                    .setTextAppearance(R.style.AlerterTextAppearance_Text)
                    .setBackgroundColorRes(R.color.white)
                    .setIcon(R.drawable.ic_launcher_black)
                    .setIconColorFilter(Color.TRANSPARENT)
                    .setIconSize(R.dimen.alerter_alert_icn_size)
                    .enableSwipeToDismiss()
                    .enableVibration(true)
        }

}
