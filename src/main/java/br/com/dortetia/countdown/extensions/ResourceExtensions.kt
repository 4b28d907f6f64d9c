package br.com.dortetia.countdown.extensions

import androidx.core.content.res.ResourcesCompat

import br.com.dortetia.countdown.app.App

/**
 * The receiver is a string resource id, and params fill its format arguments.
 */
inline fun Int.str(vararg params: Any?): String = App().getString(this, *params)
inline fun Int.colorify() = ResourcesCompat.getColor(App().resources, this, null)

// The same, called as plain functions: str(R.string.x, params) and colorify(R.color.x)
@JvmName("strOf")
fun str(id: Int, vararg params: Any?): String = id.str(*params)
@JvmName("colorOf")
fun colorify(id: Int) = id.colorify()
