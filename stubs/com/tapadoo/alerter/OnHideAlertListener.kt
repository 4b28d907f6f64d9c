// Stand-in for the Alerter library (com.tapadoo.alerter, not served by any registry).
package com.tapadoo.alerter

fun interface OnHideAlertListener {
    fun onHide()
}
