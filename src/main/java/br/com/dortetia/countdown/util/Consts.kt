/*
 * Holds the shared preference keys, the date and time patterns and a Brazilian Portuguese locale
 * in one singleton object, so each key string is written in only one place.
 */
package br.com.dortetia.countdown.util

import java.util.Locale

object Consts {
    /**
     * Only these two are const, so they are inlined at compile time and can be used in
     * annotations, while the other values are ordinary read-only properties.
     */
    const val PREFS_VERSION = "version"
    const val PREFS_LOCAL = "br.com.example.countdown.prefs"
    val DATE_FORMAT = "dd/MM/yyyy"
    val TIME_FORMAT = "HH:mm:ss"
    /**
     * Joins the date and time patterns with one space, giving dd/MM/yyyy HH:mm:ss.
     */
    val FULL_DATE_FORMAT = "$DATE_FORMAT $TIME_FORMAT"
    val PREFS_SETTINGS_ALREADY_RATED = "settings.alreadyRated"
    val PREFS_SETTINGS_BASE = "settings.base"
    val PREFS_SETTINGS_DISMISSED_MESSAGES = "settings.dismissedMessages"
    val PREFS_SETTINGS_DONATE_DAYS = "settings.donateDays"
    val PREFS_SETTINGS_HAS_INTERNET = "settings.hasInternet"
    val PREFS_SETTINGS_USED_TIMES = "settings.usedTimes"
    val PREFS_SETTINGS_ADS_SHOW_AFTER = "settings.adsShowAfter"
    val PREFS_SETTINGS_ADS_NOT_SHOW = "settings.adsNotShow"
    val PREFS_SETTINGS_ADS_TIME_BETWEEN = "settings.adsTimeBetween"
    val PREFS_SETTINGS_DATE = "settings.date"
    val PREFS_SETTINGS_USER_AGREEMENT_ACCPTED = "settings.userAgreementAccepted"
    val PREFS_SETTINGS_ATTEMPTS = "settings.attempts"
    val ptBR = Locale("pt", "BR")
}
