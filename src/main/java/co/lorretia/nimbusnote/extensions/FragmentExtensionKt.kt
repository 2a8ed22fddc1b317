/*
 * Posts runnables through HandlerUtils, where post is postDelay with zero delay, and sets the
 * status bar colour from a resource.
 */
package co.lorretia.nimbusnote.extensions

import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.HandlerUtils

fun Any.post(runnable: Runnable) {
    postDelay(runnable, 0)
}

fun Any.postDelay(runnable: Runnable, delay: Long) {
    HandlerUtils.postDelayed(runnable, delay)
}

fun Fragment.setStatusBarColor(@ColorRes colorResId: Int){
    DeviceUtils.setStatusBarResColor(context, colorResId)
}
