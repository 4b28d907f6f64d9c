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

fun Activity.nextScreen(): String? = shadowOf(this).nextStartedActivity?.component?.className

fun Activity.nextIntent(): Intent? = shadowOf(this).nextStartedActivity

/** The shown view with this text, as a user reads it on the screen (an alert's texts and buttons too). */
fun Activity.viewWithText(text: String): View? {
    fun search(view: View): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
        else -> null
    }
    return search(window.decorView)
}

/** Clicks where a finger on that text lands: the text's view, or the clickable row holding it. */
fun Activity.tap(text: String) {
    var view = viewWithText(text)!!
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}

/** Robolectric's media player knows no sound's length: give every sound one. */
fun soundsPlayable() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
