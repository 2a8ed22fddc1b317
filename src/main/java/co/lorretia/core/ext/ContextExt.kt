/*
 * Snackbar and status-bar helpers for activities and fragments. Each overload that takes a string
 * resource resolves it with getString, then delegates down to the form taking a nullable root view
 * and text, which hands the host, that view and the message to SnackbarCompat.getInstance and
 * returns the resulting Snackbar to the caller.
 */
package co.lorretia.core.ext

import com.google.android.material.snackbar.Snackbar
import android.view.View

import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.base.fragment.BaseFragment
import co.lorretia.core.ui.view.SnackbarCompat
import co.lorretia.core.utils.DeviceUtils

fun BaseActivity.snackbar(msgResId: Int): Snackbar {
    val msg = getString(msgResId)
    return snackbar(msg)
}

/**
 * A null root view is passed on here, so SnackbarCompat decides where to attach.
 */
fun BaseActivity.snackbar(msg: String): Snackbar {
    return snackbar(null, msg)
}

fun BaseActivity.snackbar(rootView: View, msgResId: Int): Snackbar {
    val msg = getString(msgResId)
    return snackbar(rootView, msg)
}

fun BaseActivity.snackbar(rootView: View?, msg: String): Snackbar {
    return SnackbarCompat.getInstance(this, rootView, msg)
}

fun BaseFragment<*, *>.snackbar(msgResId: Int): Snackbar {
    val msg = getString(msgResId)
    return snackbar(msg)
}

fun BaseFragment<*, *>.snackbar(msg: String): Snackbar {
    return snackbar(null, msg)
}

fun BaseFragment<*, *>.snackbar(rootView: View, msgResId: Int): Snackbar {
    val msg = getString(msgResId)
    return snackbar(rootView, msg)
}

/**
 * The fragment passes its activity as the host.
 */
fun BaseFragment<*, *>.snackbar(rootView: View?, msg: String): Snackbar {
    return SnackbarCompat.getInstance(activity, rootView, msg)
}

fun BaseActivity.setStatusBarColor(colorResId: Int) {
    DeviceUtils.setStatusBarColor(this, colorResId)
}

/**
 * Uses the fragment's context, where the activity version passes itself.
 */
fun BaseFragment<*, *>.setStatusBarColor(colorResId: Int) {
    DeviceUtils.setStatusBarColor(context, colorResId)
}
