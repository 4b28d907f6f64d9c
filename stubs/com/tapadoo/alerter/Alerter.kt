// Stand-in for the Alerter library (com.tapadoo.alerter, not served by any registry): a banner at
// the top of the activity's window with an icon, a title, a text and buttons. It hides when its
// duration runs out, on Alerter.hide(), on a swipe or when another alert shows; each hide calls
// the hide listener once.
package com.tapadoo.alerter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

class Alerter private constructor(private val activity: Activity) {
    private var title: CharSequence? = null
    private var text: CharSequence? = null
    private var titleAppearance = 0
    private var textAppearance = 0
    private var backgroundColorRes = 0
    private var icon = 0
    private var iconColorFilter: Int? = null
    private var iconSize = 0
    private var swipeToDismiss = false
    private var vibration = false
    private var duration = 3000L
    private val buttons = mutableListOf<Button>()
    private var onHideListener: OnHideAlertListener? = null
    private var view: View? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setTitle(titleId: Int) = apply { title = activity.getString(titleId) }
    fun setText(textId: Int) = apply { text = activity.getString(textId) }
    fun setText(text: String) = apply { this.text = text }
    fun setTitleAppearance(styleId: Int) = apply { titleAppearance = styleId }
    fun setTextAppearance(styleId: Int) = apply { textAppearance = styleId }
    fun setBackgroundColorRes(colorId: Int) = apply { backgroundColorRes = colorId }
    fun setIcon(iconId: Int) = apply { icon = iconId }
    fun setIconColorFilter(color: Int) = apply { iconColorFilter = color }
    fun setIconSize(sizeId: Int) = apply { iconSize = sizeId }
    fun enableSwipeToDismiss() = apply { swipeToDismiss = true }
    fun enableVibration(enable: Boolean) = apply { vibration = enable }
    fun setDuration(milliseconds: Long) = apply { duration = milliseconds }
    fun setOnHideListener(listener: OnHideAlertListener) = apply { onHideListener = listener }

    fun addButton(text: String, style: Int, onClick: View.OnClickListener) = apply {
        buttons += Button(activity, null, 0, style).apply {
            this.text = text
            setOnClickListener(onClick)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun show(): Alerter {
        current?.dismiss()
        // In this stub the banner appears at once and, when it is dismissed, is removed at once
        // with no animation, unlike Alerter, whose alerts slide in from the top of the screen and
        // slide out again when they hide.
        val banner = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(24), dp(16), dp(16))
            isClickable = true
            setBackgroundColor(if (backgroundColorRes != 0) ContextCompat.getColor(activity, backgroundColorRes) else Color.DKGRAY)
        }
        if (icon != 0) banner.addView(ImageView(activity).apply {
            setImageResource(icon)
            iconColorFilter?.let { setColorFilter(it) }
            if (iconSize != 0) activity.resources.getDimensionPixelSize(iconSize).let {
                layoutParams = LinearLayout.LayoutParams(it, it)
            }
        })
        listOf(title to titleAppearance, text to textAppearance).forEach { (value, style) ->
            if (value != null) banner.addView(TextView(activity).apply {
                this.text = value
                if (style != 0) TextViewCompat.setTextAppearance(this, style)
            })
        }
        buttons.forEach { banner.addView(it) }
        if (swipeToDismiss) {
            var downX = 0f
            banner.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> downX = event.rawX
                    MotionEvent.ACTION_MOVE -> v.translationX = event.rawX - downX
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        if (Math.abs(event.rawX - downX) > v.width / 3) dismiss() else v.translationX = 0f
                }
                true
            }
        }
        (activity.window.decorView as ViewGroup).addView(banner,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        view = banner
        current = this
        if (vibration) (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(200)
        handler.postDelayed({ dismiss() }, duration)
        return this
    }

    private fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()

    private fun dismiss() {
        val shown = view ?: return
        view = null
        if (current === this) current = null
        handler.removeCallbacksAndMessages(null)
        (shown.parent as ViewGroup?)?.removeView(shown)
        onHideListener?.onHide()
    }

    companion object {
        private var current: Alerter? = null

        @JvmStatic
        fun create(activity: Activity) = Alerter(activity)

        /** Hides the alert on screen, if any. */
        @JvmStatic
        fun hide() {
            current?.dismiss()
        }
    }
}
