/*
 * Context extensions that build a Snackbar through SnackbarCompat from a string or a string
 * resource, attached to a given view or, by default, to the Activity content view.
 */
package co.lorretia.nimbusnote.extensions

import android.app.Activity
import android.content.Context
import com.google.android.material.snackbar.Snackbar
import android.view.View

import co.lorretia.core.ui.view.SnackbarCompat

fun Context.snackbar(msgResId: Int): Snackbar {
    return this.snackbar(this.getString(msgResId))
}

fun Context.snackbar(msg: String): Snackbar {
    return this.snackbar(msg, null)
}

fun Context.snackbar(msgResId: Int, rootView: View? = null): Snackbar {
    return this.snackbar(this.getString(msgResId), rootView)
}

fun Context.snackbar(msg: String, view: View? = null): Snackbar {
    // Without a view, the receiver must be an Activity, or the cast throws ClassCastException.
    val rootView = view ?: (this as Activity).findViewById(android.R.id.content) as View
    return SnackbarCompat.getInstance(this, rootView, msg)
}
