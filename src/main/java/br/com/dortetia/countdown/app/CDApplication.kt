/*
 * Sets up the application process: on start it registers itself with App, initializes the utility,
 * ads and billing objects, opens the private preferences file and loads Settings from it. Settings
 * mirrors preference keys in memory, and each persisted property writes through to prefs when it
 * is set, so prefs must be assigned before any Settings is created or loaded. A stored version
 * below 2 clears the file but keeps the values read before clearing. Coroutines launched through
 * scope report uncaught exceptions to a logging handler.
 */
package br.com.dortetia.countdown.app

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.Log

import androidx.multidex.MultiDexApplication

import br.com.dortetia.countdown.models.Billing
import br.com.dortetia.countdown.util.Consts

import com.blankj.utilcode.util.Utils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus

class CDApplication : MultiDexApplication() {

    /**
     * Inner class so its setters can reach the outer prefs; every setter call, including those
     * made by load, queues an asynchronous apply for one key.
     */
    inner class Settings {
        var adsShowAfter = 0L
            set(value) {
                field = value
                prefs.edit().putLong(Consts.PREFS_SETTINGS_ADS_SHOW_AFTER, value).apply()
            }

        var adsTimeBetween = 5
            set(value) {
                field = value
                prefs.edit().putInt(Consts.PREFS_SETTINGS_ADS_TIME_BETWEEN, value).apply()
            }

        var alreadyRated = false
            set(value) {
                field = value
                prefs.edit().putBoolean(Consts.PREFS_SETTINGS_ALREADY_RATED, value).apply()
            }

        var base = ""
            set(value) {
                field = value
                prefs.edit().putString(Consts.PREFS_SETTINGS_BASE, value).apply()
            }

        var dismissedMessages = ""
            set(value) {
                field = value
                prefs.edit().putString(Consts.PREFS_SETTINGS_DISMISSED_MESSAGES, value).apply()
            }

        /**
         * Defaults to a random whole number from 20 to 30, because shuffled().last() picks one
         * element of the range.
         */
        var donateDays = (20..30).shuffled().last()
            set(value) {
                field = value
                prefs.edit().putInt(Consts.PREFS_SETTINGS_DONATE_DAYS, value).apply()
            }

        /**
         * hasInternet, showDonation and isProduction have no persisting setter, so they return to
         * their defaults each time a Settings is created.
         */
        var hasInternet = true

        var showDonation = true

        var usedTimes = 0
            set(value) {
                field = value
                prefs.edit().putInt(Consts.PREFS_SETTINGS_USED_TIMES, value).apply()
            }

        var userAgreementAccepted = false
            set(value) {
                field = value
                prefs.edit().putBoolean(Consts.PREFS_SETTINGS_USER_AGREEMENT_ACCPTED, value).apply()
            }

        var attempts = 10
            set(value) {
                field = value
                prefs.edit().putInt(Consts.PREFS_SETTINGS_ATTEMPTS, value).apply()
            }

        var date = 0L
            set(value) {
                field = value
                prefs.edit().putLong(Consts.PREFS_SETTINGS_DATE, value).apply()
            }


        var isProduction = true

        /**
         * Reads each key with its fallback and assigns it through the setter, so every loaded
         * value is written back to prefs. For example, a missing base key loads as pro and is then
         * stored. A missing donateDays key draws a fresh random value.
         */
        fun load() {
            adsShowAfter = prefs.getLong(Consts.PREFS_SETTINGS_ADS_SHOW_AFTER, 0)
            adsTimeBetween = prefs.getInt(Consts.PREFS_SETTINGS_ADS_TIME_BETWEEN, 5)
            alreadyRated = prefs.getBoolean(Consts.PREFS_SETTINGS_ALREADY_RATED, false)
            base = prefs.getString(Consts.PREFS_SETTINGS_BASE, "pro")!!
            dismissedMessages = prefs.getString(Consts.PREFS_SETTINGS_DISMISSED_MESSAGES, "")!!
            donateDays = prefs.getInt(Consts.PREFS_SETTINGS_DONATE_DAYS, (20..30).shuffled().last())
            usedTimes = prefs.getInt(Consts.PREFS_SETTINGS_USED_TIMES, 0)
            userAgreementAccepted = prefs.getBoolean(Consts.PREFS_SETTINGS_USER_AGREEMENT_ACCPTED, false)
            attempts = prefs.getInt(Consts.PREFS_SETTINGS_ATTEMPTS, 10)
            date = prefs.getLong(Consts.PREFS_SETTINGS_DATE, 0)
        }
    }

    lateinit var billing: Billing

    lateinit var prefs: SharedPreferences
    lateinit var settings: Settings
    /**
     * Loaded before the version check so its values survive a clear; in that case it becomes
     * settings.
     */
    lateinit var settingsTemp: Settings

    lateinit var res: Resources

    var rewardedAd: RewardedAd? = null

    /**
     * Logs the throwable under the tag CDApplication, so a failed coroutine is recorded in the
     * log.
     */
    val loggingExceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                Log.e("CDApplication", "Coroutine failed", exception)
            }
        }
    /**
     * GlobalScope has no Job, so coroutines in this scope are never cancelled with any component;
     * their uncaught exceptions reach the handler above, which logs them.
     */
    val scope: CoroutineScope = GlobalScope + loggingExceptionHandler

    override fun onCreate() {
        super.onCreate()
        // From here on App() returns this object; because instance is lateinit, calling App()
        // before this line throws.
        App.init(this)
        Utils.init(this)
        MobileAds.initialize(this)
        billing = Billing(this)

        // Must be assigned before any Settings is loaded, because every persisted Settings setter
        // writes to prefs.
        prefs = applicationContext.getSharedPreferences("br.com.dortetia.countdown.prefs", Context.MODE_PRIVATE)
        settingsTemp = Settings()
        settingsTemp.load()

        // Prefs from before version 2 are cleared; the settings read before clearing are kept in memory
        settings = if (prefs.getInt(Consts.PREFS_VERSION, 0) < 2) {
            // Clearing runs after settingsTemp.load has written its values, so those values leave
            // the file and stay only in memory until a setter stores them again. On a fresh
            // install, this means donateDays is drawn again at the next start.
            prefs.edit().clear().apply()
            // Marks the file so later starts take the else branch and load a new Settings.
            prefs.edit().putInt(Consts.PREFS_VERSION, 2).apply()
            settingsTemp
        } else {
            Settings().also {
                it.load()
            }
        }
    }
}
