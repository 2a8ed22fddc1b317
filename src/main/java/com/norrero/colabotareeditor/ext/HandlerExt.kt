/*
 * After delay, replaces queued messages of code what with one sent after sendDelay.
 */
package com.norrero.colabotareeditor.ext

import android.os.Handler

fun Handler.sendMessage(what: Int, obj: Any, sendDelay: Long = 0, delay: Long = 0) {
    this.postDelayed({
        removeMessages(what)
        sendMessageDelayed(obtainMessage(what, obj), sendDelay)
    }, delay)
}
