package br.com.dortetia.countdown

import android.app.Activity
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's start command. Starts the app from the manifest's launcher intent on a
 * fresh install, follows the screens the app itself opens, and prints each with what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        while (intent != null) {
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            idle()
            println("Screen: ${activity.javaClass.simpleName}")
            activity.window.decorView.shownTexts().forEach { println("  ${it.javaClass.simpleName}: ${it.text}") }
            intent = activity.nextIntent()
        }
    }
}
