/*
 * Keeps a target date in the app settings and counts down to it, reporting the years, days, hours,
 * minutes and seconds left through onUpdateListener. On construction a random target is made only
 * when the stored date is 0. Both start() and randomize() cancel any running timer first, so only
 * one timer feeds the listener at a time.
 */
package br.com.dortetia.countdown.models

import android.os.CountDownTimer
import br.com.dortetia.countdown.app.App
import br.com.dortetia.countdown.extensions.daysToMilliseconds
import br.com.dortetia.countdown.extensions.getDay
import br.com.dortetia.countdown.extensions.getHour
import br.com.dortetia.countdown.extensions.getMinute
import br.com.dortetia.countdown.extensions.getSecond
import br.com.dortetia.countdown.extensions.getYear
import br.com.dortetia.countdown.extensions.hoursToMilliseconds
import br.com.dortetia.countdown.extensions.minutesToMilliseconds
import br.com.dortetia.countdown.extensions.yearsToMilliseconds

class DeathTimer {

    var countdown:CountDownTimer? = null
    var year:Long = 0
    var day:Long = 0
    var hour:Long = 0
    var minute:Long = 0
    var second:Long = 0
    var milliseconds:Long = 0

    /**
     * Receives years, days, hours, minutes and seconds; the default does nothing, so ticks before
     * a listener is set are ignored.
     */
    var onUpdateListener: (Long, Long, Long, Long, Long) -> Unit = { _:Long, _:Long, _:Long, _:Long, _:Long -> }

    init {
        val settings = App().settings
        if(settings.date == 0L) {
            initialize()
        }
    }

    fun start() {
        countdown?.cancel()

        val settings = App().settings
        val finishIn = settings.date

        // The duration runs from now to the stored date, so calling start() again resumes the same
        // target instead of restarting it.
        countdown = object : CountDownTimer(finishIn - System.currentTimeMillis(), getSecond(1)) {
            override fun onTick(millisUntilFinished: Long) {
                // Split the time left until the stored date into years, days, hours, minutes and seconds
                val millis =  finishIn - System.currentTimeMillis()
                val years = millis / getYear(1)
                val afterYears = millis - yearsToMilliseconds(years)
                val days = afterYears / getDay(1)
                val afterDays = afterYears - daysToMilliseconds(days)
                val hours = afterDays / getHour(1)
                val afterHours = afterDays - hoursToMilliseconds(hours)
                val minutes = afterHours / getMinute(1)
                val seconds = (afterHours - minutesToMilliseconds(minutes)) / getSecond(1) % 60

                onUpdateListener(years, days, hours, minutes, seconds)
            }

            override fun onFinish() {
            }
        }
        countdown?.start()
    }

    fun randomize() {
        countdown?.cancel()
        countdown = object : CountDownTimer(2_000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                onUpdateListener((0L..79L).random(), (0L..364L).random(), (0L..23L).random(), (0L..59L).random(), (0L..59L).random())
            }

            override fun onFinish() {
                // After two seconds of random values, hands the display over to the real
                // countdown.
                this@DeathTimer.start()
            }
        }
        countdown?.start()
    }

    fun initialize() {
        year = (0..79).random() * 365 * 24 * 60 * 60L
        day = (0..365).random() * 24 * 60 * 60L
        hour = (0..23).random() * 60 * 60L
        minute = (0..59).random() * 60L
        second = (0..59).random() * 1L
        // Converts the summed second counts to milliseconds; e.g. 2 years and 10 days give
        // (63,072,000 + 864,000) * 1000 = 63,936,000,000.
        milliseconds = (year + day + hour + minute + second) * 1000
        App().settings.date = milliseconds + System.currentTimeMillis()
    }

}
