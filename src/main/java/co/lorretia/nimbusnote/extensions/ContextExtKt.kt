/*
 * Resolves a theme attribute, following references, and returns the raw data of the result.
 */
package co.lorretia.nimbusnote.extensions

import android.content.Context
import android.util.TypedValue

fun Context.getThemeColor(resID: Int): Int
{
    val typedValue = TypedValue()
    theme.resolveAttribute(resID, typedValue, true)
    return typedValue.data
}
