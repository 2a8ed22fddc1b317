/*
 * Error reporting for activities: every overload resolves its text and ends in the two-argument
 * form, which shows it through the activity's snackbar helper.
 */
package co.lorretia.core.ext

import androidx.annotation.StringRes

import co.lorretia.core.ui.base.activity.BaseActivity

fun BaseActivity.showError(textResId: Int) {
    val text = getString(textResId)
    showError(text, null)
}

fun BaseActivity.showError(text: String) {
    showError(text, null)
}

fun BaseActivity.showError(@StringRes textResId: Int, errorKey: String?) {
    val text = getString(textResId)
    showError(text, errorKey)
}

fun BaseActivity.showError(text: String, errorKey: String?) {
    snackbar(text).show()
}
