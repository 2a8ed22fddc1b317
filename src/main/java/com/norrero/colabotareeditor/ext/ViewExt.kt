/*
 * Runs a callback once a view has a nonzero size, and drives a RippleDrawable background's pressed
 * state from touch actions.
 */
package com.norrero.colabotareeditor.ext

import android.graphics.drawable.RippleDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

inline fun View.afterMeasured(crossinline f: View.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // A layout pass with zero width or height leaves the listener attached, so it waits
            // for a later pass.
            if (measuredWidth > 0 && measuredHeight > 0) {
                post {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    f()
                }
            }
        }

    })
}

fun View.forceRippleAnimation(action: Int) {
    when (action) {
        MotionEvent.ACTION_DOWN -> setRippleEnabled(true, this)
        // Any other action, such as ACTION_MOVE, leaves the ripple state unchanged.
        MotionEvent.ACTION_UP,
        MotionEvent.ACTION_CANCEL -> setRippleEnabled(false, this)
    }
}

private fun setRippleEnabled(enable: Boolean, v: View) {
    val background = v.background
    // A background that is not a RippleDrawable is left alone.
    if (background is RippleDrawable) {
        if (enable) {
            background.setState(
                intArrayOf(
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled
                )
            )
        } else {
            // An empty state set clears the pressed state, which ends the ripple.
            background.setState(intArrayOf())
        }
    }
}
