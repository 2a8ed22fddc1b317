/*
 * Starts a phone reminder when a call rings. Each received broadcast registers a call-state
 * listener, but only when read-phone-state permission is granted. A ringing state starts
 * PhoneReminderService with the incoming number, and a static flag limits this to one start per
 * call until the line returns to idle.
 */
package com.taldevo.nimbusnote.material.v3.broadcasts;

import ablack13.blackhole_core.utils.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.taldevo.nimbusnote.material.v3.utils.reminders.PhoneReminderService;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.PermissionsUtilsCompat;

/**
 * Listens to the call state and starts {@link PhoneReminderService} when a call is ringing.
 */

public class PhoneReminderBroadcastService extends BroadcastReceiver {

	/**
	 * Shared by every receiver instance and every registered listener. It is true from the first
	 * ringing callback until CALL_STATE_IDLE, so repeated RINGING callbacks start the service at
	 * most once.
	 */
	private static boolean ring = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.d("PhoneReminderBroadcast", "onReceive");
		if (PermissionsUtilsCompat.isPhoneReadPhoneStatePermissionGranted()) {
			Logger.d("PhoneReminderBroadcast", "onReceive2");
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE); //TelephonyManager object
			// Every broadcast adds another listener. Because all of them share ring, only the
			// first to see RINGING starts the service.
			telephony.listen(new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {

					super.onCallStateChanged(state, incomingNumber);
					switch (state) {
						case TelephonyManager.CALL_STATE_IDLE:
							ring = false;
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK:
							break;
						case TelephonyManager.CALL_STATE_RINGING:
							showPhoneReminderNotification(context, incomingNumber);
							break;
						default:
							break;
					}

				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}


	private static void showPhoneReminderNotification(Context context, String inNo) {

		if (!ring) {
			ring = true;

			// ring is already true at this point, so a blank or null number starts nothing and
			// also suppresses any further attempt until idle.
			if (StringUtils.isNotEmptyWithTrim(inNo)) {

				Intent intent = PhoneReminderService.getBaseIntent(context, inNo);
				context.startService(intent);
			}
		}
	}

}
