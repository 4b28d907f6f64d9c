// Stand-in for SlidingRootNav (com.yarolegovich.slidingrootnav, not served by any registry): puts
// a menu layout behind the activity's content; a horizontal drag on the content opens or closes it.
package com.yarolegovich.slidingrootnav

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * In this stub the interface is empty, so the value that inject returns offers no calls; in
 * SlidingRootNav the interface has methods such as openMenu, closeMenu and isMenuClosed.
 */
interface SlidingRootNav

class SlidingRootNavBuilder(private val activity: Activity) {
    private var menuLayout = 0
    private var dragDistance = 180
    private var rootScale = 0.65f
    private var rootElevation = 8
    private var rootYTranslation = 0

    /** Open or closed comes back with the window's saved view state, which the layout keeps. */
    fun withSavedState(@Suppress("UNUSED_PARAMETER") state: Bundle?) = this
    fun withMenuLayout(layoutId: Int) = apply { menuLayout = layoutId }
    fun withDragDistance(dp: Int) = apply { dragDistance = dp }
    fun withRootViewScale(scale: Float) = apply { rootScale = scale }
    fun withRootViewElevation(dp: Int) = apply { rootElevation = dp }
    fun withRootViewYTranslation(dp: Int) = apply { rootYTranslation = dp }

    fun inject(): SlidingRootNav {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val root = content.getChildAt(0)
        content.removeView(root)
        val density = activity.resources.displayMetrics.density
        val layout = SlidingRootNavLayout(activity, root, dragDistance * density, rootScale,
            rootElevation * density, rootYTranslation * density)
        layout.addView(LayoutInflater.from(activity).inflate(menuLayout, layout, false))
        layout.addView(root)
        content.addView(layout)
        return layout
    }
}

@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
private class SlidingRootNavLayout(
    context: Context,
    private val root: View,
    private val dragDistance: Float,
    private val scale: Float,
    private val elevation: Float,
    private val yTranslation: Float
) : FrameLayout(context), SlidingRootNav {
    private var progress = 0f
    private var downX = 0f
    private var startProgress = 0f

    init {
        // An id of its own, so the window saves and restores whether the menu is open
        id = android.R.id.widget_frame
    }

    private fun moveTo(value: Float) {
        progress = value.coerceIn(0f, 1f)
        root.translationX = dragDistance * progress
        root.translationY = yTranslation * progress
        root.scaleX = 1f - (1f - scale) * progress
        root.scaleY = root.scaleX
        root.elevation = elevation * progress
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.x
            startProgress = progress
        }
        return event.actionMasked == MotionEvent.ACTION_MOVE && Math.abs(event.x - downX) > 16
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> moveTo(startProgress + (event.x - downX) / dragDistance)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> moveTo(if (progress > 0.5f) 1f else 0f)
        }
        return true
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable("super", super.onSaveInstanceState())
        putBoolean("opened", progress == 1f)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))
        moveTo(if (bundle.getBoolean("opened")) 1f else 0f)
    }
}
