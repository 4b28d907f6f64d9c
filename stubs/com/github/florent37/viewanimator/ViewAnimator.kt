// Stand-in for ViewAnimator (com.github.florent37.viewanimator, not served by any registry): runs
// the animations of one or more views together with Android's animators, calling onStart when
// they begin and onStop when they end.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class ViewAnimator private constructor() {
    private val animators = mutableListOf<Animator>()
    private var duration = 3000L
    private var onStart: () -> Unit = {}
    private var onStop: () -> Unit = {}

    inner class AnimationBuilder(private val view: View) {
        private fun property(name: String, vararg values: Float) =
            apply { animators += ObjectAnimator.ofFloat(view, name, *values) }

        fun alpha(vararg values: Float) = property("alpha", *values)
        /**
         * Scale only. The library's zoomIn and zoomOut also fade alpha in and out, which this stub
         * leaves unchanged.
         */
        fun zoomIn() = property("scaleX", 0.45f, 1f).property("scaleY", 0.45f, 1f)
        fun zoomOut() = property("scaleX", 1f, 0.3f).property("scaleY", 1f, 0.3f)
        fun duration(milliseconds: Long) = apply { duration = milliseconds }
        fun andAnimate(view: View) = AnimationBuilder(view)
        fun onStart(listener: () -> Unit) = apply { onStart = listener }
        fun onStop(listener: () -> Unit) = apply { onStop = listener }
        fun start() = this@ViewAnimator.start()
    }

    fun start(): ViewAnimator {
        AnimatorSet().apply {
            playTogether(animators)
            duration = this@ViewAnimator.duration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) = onStart()
                override fun onAnimationEnd(animation: Animator) = onStop()
            })
            start()
        }
        return this
    }

    companion object {
        @JvmStatic
        fun animate(view: View) = ViewAnimator().AnimationBuilder(view)
    }
}
