package br.com.dortetia.countdown.extensions

/**
 * Durations in milliseconds. A year is 365 days, leap days are not counted.
 */
fun getSecond(n: Int): Long = n * 1000L
fun getMinute(n: Int): Long = n * getSecond(60)
fun getHour(n: Int): Long = n * getMinute(60)
fun getDay(n: Int): Long = n * getHour(24)
fun getYear(n: Int): Long = n * getDay(365)

fun Int.getSeconds(): Long = getSecond(this)

fun yearsToMilliseconds(years: Long): Long = years * getYear(1)
fun daysToMilliseconds(days: Long): Long = days * getDay(1)
fun hoursToMilliseconds(hours: Long): Long = hours * getHour(1)
fun minutesToMilliseconds(minutes: Long): Long = minutes * getMinute(1)
