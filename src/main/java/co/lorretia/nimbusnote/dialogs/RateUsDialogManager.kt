/*
 * Keeps its state in the private rate_us preferences: a count of calls to tryToShow and a done
 * flag. tryToShow raises the count and returns until it reaches the threshold, then resets it and
 * shows a three-button dialog. The rate button sets done and sends the user to the store through
 * openStore.
 */
package co.lorretia.nimbusnote.dialogs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import co.lorretia.core.ui.dialog.BaseDialogCompat

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

/**
 * Asks the user to rate the app once the notes screen has been opened STARTS_BEFORE_ASKING
 * times. "Later" starts the count again; rating or "No, thanks" ends the asking for good.
 */
class RateUsDialogManager {

    companion object {

        private const val PREFS = "rate_us"
        private const val KEY_STARTS = "starts"
        private const val KEY_DONE = "done"
        private const val STARTS_BEFORE_ASKING = 10

        fun tryToShow(activity: Activity) {
            val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Once done is set, nothing is counted or shown again.
            if (prefs.getBoolean(KEY_DONE, false)) return
            // With the default 0 the first call makes starts 1; calls one to nine store 1 to 9 and
            // return, and the tenth reaches 10 and shows the dialog.
            val starts = prefs.getInt(KEY_STARTS, 0) + 1
            if (starts < STARTS_BEFORE_ASKING) {
                prefs.edit().putInt(KEY_STARTS, starts).apply()
                return
            }
            // The count is reset before showing, so "Later" needs no handler: closing the dialog
            // without rating or refusing starts a new round of ten.
            prefs.edit().putInt(KEY_STARTS, 0).apply()
            BaseDialogCompat.getIntance(activity)
                    .title(R.string.rate_us_title)
                    .content(R.string.rate_us_message)
                    .positiveText(R.string.rate_us_rate)
                    .neutralText(R.string.rate_us_later)
                    .negativeText(R.string.rate_us_never)
                    .onPositive { _: MaterialDialog, _: DialogAction ->
                        prefs.edit().putBoolean(KEY_DONE, true).apply()
                        // Done is written before leaving the app, so it holds even if no store
                        // page can be opened.
                        openStore(activity)
                    }
                    .onNegative { _: MaterialDialog, _: DialogAction -> prefs.edit().putBoolean(KEY_DONE, true).apply() }
                    .show()
        }

        private fun openStore(activity: Activity) {
            val packageName = activity.packageName
            try {
                // Tries the store app's link first, then the web page; if neither can be opened,
                // nothing happens.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                } catch (ignored: ActivityNotFoundException) {
                }
            }
        }
    }
}
