package br.com.dortetia.countdown

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.dortetia.countdown.app.App
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

val settings get() = App().settings

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

inline fun <reified T : Activity> launch(): T = Robolectric.buildActivity(T::class.java).setup().get().also { idle() }

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun string(id: Int, vararg args: Any): String = App().getString(id, *args)

fun Activity.nextIntent(): Intent? = shadowOf(this).nextStartedActivity

fun Activity.nextScreen(): String? = nextIntent()?.component?.className

/** The shown views holding a text, as a user reads them on the screen (an alert's texts and buttons too). */
fun View.shownTexts(): List<TextView> = when {
    visibility != View.VISIBLE -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    this is TextView && text.isNotEmpty() -> listOf(this)
    else -> emptyList()
}

fun Activity.viewWithText(text: String): View? = window.decorView.shownTexts().firstOrNull { it.text.toString() == text }

/** Clicks where a finger on that text lands: the text's view, or the clickable row holding it. */
fun Activity.tap(text: String) {
    var view = viewWithText(text)!!
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}

/** Robolectric's media player knows no sound's length: give every sound one. */
fun soundsPlayable() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
