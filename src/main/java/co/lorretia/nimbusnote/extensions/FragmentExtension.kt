/*
 * Adds post and postDelay to any object, both delegating to HandlerUtils, with post using a zero
 * delay. Also adds a Fragment shortcut to DeviceUtils.setStatusBarColor.
 */
package co.lorretia.nimbusnote.extensions

import android.support.v4.app.Fragment

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.HandlerUtils

fun Any.post(runnable: Runnable) {
    postDelay(runnable, 0)
}

fun Any.postDelay(runnable: Runnable, delay: Long) {
    HandlerUtils.postDelayed(runnable, delay)
}

inline fun Fragment.setStatusBarColor(colorResId: Int) {
    DeviceUtils.setStatusBarColor(context, colorResId)
}
