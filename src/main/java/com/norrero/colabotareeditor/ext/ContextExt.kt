/*
 * Converts between dp and px using densityDpi/160; at 480 dpi, 10 dp gives 30 px, with fractions
 * truncated.
 */
package com.norrero.colabotareeditor.ext

import android.content.Context

fun Context.dpToPx(dp: Int): Int =
    (dp * (this.resources.displayMetrics.densityDpi / 160f)).toInt()

fun Context.pxToDp(px: Int): Int =
    (px / (this.resources.displayMetrics.densityDpi / 160f)).toInt()
