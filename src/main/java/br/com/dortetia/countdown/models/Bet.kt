/*
 * Holds one bet as mutable strings, all empty by default, plus a Long time starting at zero.
 */
package br.com.dortetia.countdown.models

class Bet(
        var seq: String="",
        var b0: String="",
        var b1: String="",
        var b2: String="",
        var b3: String="",
        var t0: String="",
        var t1: String="",
        var t2: String="",
        var t3: String=""
) {
    var time:Long=0
}
