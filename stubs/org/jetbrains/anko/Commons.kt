// Stand-in for Anko Commons (org.jetbrains.anko, not served by any registry): the helpers the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int) =
    startActivityForResult(Intent(this, T::class.java), requestCode)

/** Opens the url; an ActivityNotFoundException reaches the caller when nothing can open it. */
fun Context.browse(url: String): Boolean {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    return true
}

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))
