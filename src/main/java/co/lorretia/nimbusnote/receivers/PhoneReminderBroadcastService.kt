/*
 * Shows notifications for phone reminders when a call rings. Each received broadcast, if
 * read-phone-state permission is granted, replaces the previously registered call-state listener
 * with a new one kept in the companion object. On ringing, the listener looks up the current
 * user's workspaces and their phone reminders matching the caller's number, then shows one
 * notification per reminder on the main thread. The shared ring flag is set on the first ringing
 * callback and cleared on idle, so each call triggers one lookup.
 */
package co.lorretia.nimbusnote.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.PermissionsUtilsCompat
import co.lorretia.core.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import co.lorretia.nimbusnote.notification.ReminderNotificationManager
import co.lorretia.note.db.dao.DaoProvider

import com.norneno.nimbussdk.net.NimbusSDK

import io.reactivex.Observable

class PhoneReminderBroadcastService : BroadcastReceiver() {

    companion object {
        private var ring: Boolean = false

        /** The call-state listener currently registered, if any. */
        private var listener: PhoneStateListener? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (PermissionsUtilsCompat.isPhoneReadPhoneStatePermissionGranted()) {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Without unregistering the old listener, each broadcast would add another one, and
            // every ring would be handled several times.
            listener?.let { telephony.listen(it, PhoneStateListener.LISTEN_NONE) }
            val phoneStateListener = object : PhoneStateListener() {
                override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                    super.onCallStateChanged(state, incomingNumber)
                    when (state) {
                        TelephonyManager.CALL_STATE_RINGING -> showPhoneReminderNotification(context, incomingNumber)
                        TelephonyManager.CALL_STATE_IDLE -> ring = false
                    }
                }
            }
            listener = phoneStateListener
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    private fun showPhoneReminderNotification(context: Context, incomingNumber: String?) {
        if (!ring) {
            // The flag is set before the number checks, so a ringing call with a null or blank
            // number still blocks further lookups until the phone goes idle.
            ring = true
            if (incomingNumber != null) {
                if (StringUtils.isNotEmptyWithTrim(incomingNumber)) {
                    // After a 2 second delay, each workspace fans out into its matching reminders.
                    // For example, two workspaces with one and two matches give three
                    // notifications. Errors are only printed.
                    ObservableCompat.getAsync()
                            .delay(2, TimeUnit.SECONDS)
                            .flatMap {
                                val workSpaceDao = DaoProvider.getWorkSpaceDao()
                                Observable.fromIterable(workSpaceDao.getAll(NimbusSDK.getAccountManager().uniqueUserName))
                            }
                            .flatMap { workSpace -> Observable.fromIterable(DaoProvider.getReminderObjDao(workSpace.localId).getUserAllPhoneReminders(incomingNumber)) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ reminder ->
                                ReminderNotificationManager.showPhoneReminderNotification(
                                        context,
                                        reminder.parentId)
                            }, { it.printStackTrace() })
                }
            }
        }
    }
}
