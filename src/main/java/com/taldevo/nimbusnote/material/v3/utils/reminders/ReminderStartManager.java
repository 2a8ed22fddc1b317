/*
 * Schedules the trigger for a reminder according to its kind, and cancels it again. startReminder
 * picks time, phone or location by which fields are filled in. Time and phone reminders become
 * exact wake-up alarms that broadcast to TimeReminderBroadcastReceiver with the note's id, while
 * location reminders become geofences handed to GeofencingService. Each start first cancels any
 * earlier trigger with the same request code, so starting twice replaces the trigger instead of
 * duplicating it. Time alarms and geofences use reminder.id plus 911, phone alarms use plus 912,
 * and the cancel methods must use the same offsets.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.material.v4.utils.location.geofencing.GeofencingService;
import com.taldevo.nimbusnote.material.v4.utils.location.geofencing.MyGeofence;
import co.lorretia.note.receiver.TimeReminderBroadcastReceiver;
import co.lorretia.note.service.GetGpsLocationService;

import java.util.ArrayList;

public class ReminderStartManager {

	/**
	 * A non-empty date wins over a phone number. With neither, the reminder is treated as a
	 * location reminder, so lat and lng must then hold numbers or Double.parseDouble throws.
	 */
	public static void startReminder(Context context, Reminder reminder) {
		if(reminder!=null){
			if(reminder.date!=null&&!reminder.date.equals("") ){
				startTimeReminder(context, reminder);
			} else if(reminder.phone != null && !reminder.phone.equals("")) {
				startPhoneReminder(context, reminder);
			}else{
				startLocationReminder(context, reminder);
			}
		}
	}

	private static void startPhoneReminder(Context context, Reminder reminder) {
		Intent intent = new Intent(context, TimeReminderBroadcastReceiver.class);
		intent.putExtra("note_global_id", reminder.parentId);

		// The 912 offset keeps this alarm's request code apart from a time alarm for the same
		// reminder, which uses 911.
		int ID = reminder.id + 912;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID, intent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// cancelPhoneReminder builds its intent without the extra, but alarm matching ignores
		// extras, so it still finds this alarm.
		cancelPhoneReminder(context, reminder); //delete older alarm
		Log.d("startTimeReminder", "reminder.noteGLobalId: "+reminder.parentId);
		// The alarm time is the current time, so the broadcast goes out at once. Before KitKat,
		// set is already exact; from KitKat on, set may be deferred and batched, so setExact is
		// used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(),
					pendingIntent);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(),
					pendingIntent);
		}
	}

	private static void startTimeReminder(Context context, Reminder reminder) {

		if(reminder==null||reminder.date==null  || reminder.date.equals("") ) return;

		Log.d("ReminderControlManager", "startTimeReminder()");
		
		// Stored dates are in seconds and AlarmManager takes milliseconds. A reminder more than a
		// second in the past is skipped: with date 100, reminderMaxTime is 100000, and any current
		// time above 101000 returns without scheduling.
		long reminderMaxTime = Long.parseLong(reminder.date)*1000;
		if(System.currentTimeMillis()>reminderMaxTime+1000){
			return;
		}

		Intent intent = new Intent(context, TimeReminderBroadcastReceiver.class);
		intent.putExtra("note_global_id", reminder.parentId);
		int ID = reminder.id + 911;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID, intent, 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling rebuilds the same receiver intent with request code id + 911, so it matches
		// the PendingIntent built above.
		cancelTimeReminder(context, reminder); //delete older alarm
		Log.d("startTimeReminder", "reminder.noteGLobalId: "+reminder.parentId);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(reminder.date)*1000, pendingIntent);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(reminder.date)*1000, pendingIntent);
		}
	}

	/**
	 * Wraps a single reminder so that both entry points share the batch path below.
	 */
	private static void startLocationReminder(Context context, Reminder reminder) {
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		reminders.add(reminder);
		startLocationReminder(context, reminders);
	}

	public static void startLocationReminder(Context context, ArrayList<Reminder> reminders) {
		Log.d("ReminderStartManager", "startLocationReminder");

		if (reminders==null||reminders.size()==0) return;

		ArrayList<MyGeofence> geofences = new ArrayList<MyGeofence>();
		
		// Each reminder's old geofence is removed before its replacement is queued. Every reminder
		// gets the same fixed r and gt values, and the geofence id is the request code turned into
		// a string.
		for(Reminder reminder : reminders){
			int ID = reminder.id + 911;
			double lat = Double.parseDouble(reminder.lat);
			double lng = Double.parseDouble(reminder.lng);
			float r = 110;
			int gt = 4; // dwell transition

			cancelLocationReminder(context, reminder); //delete older geofence
			geofences.add(new MyGeofence(String.valueOf(ID), lat,  lng, r, gt, reminder));
		}

		// All geofences go to the service in one ADD request. The location service is started only
		// when its static flag reports that it is not running.
		Intent serviceIntent = new Intent(context, GeofencingService.class);
		serviceIntent.putExtra(GeofencingService.EXTRA_ACTION, GeofencingService.ACTION.ADD);
		serviceIntent.putExtra(GeofencingService.EXTRA_GEOFENCES, geofences);
		context.startService(serviceIntent);
		if(!GetGpsLocationService.isRunning) context.startService(new Intent(context, GetGpsLocationService.class));

		Log.d("startLocationReminder", "before start GeofencingService.Action.ADD geofence: [" + TextUtils.join(", ", geofences) + "]");
	}

	public static void cancelTimeReminder(Context context, Reminder reminder) {

		if(reminder==null) return;

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// Flag 0 returns the existing PendingIntent when one matches, and matching ignores extras,
		// so this finds the alarm set by startTimeReminder.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				reminder.id + 911,
				new Intent(context, TimeReminderBroadcastReceiver.class),
				0);

		am.cancel(pendingIntent);
	}

	public static void cancelPhoneReminder(Context context, Reminder reminder) {

		if (reminder == null) return;

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				reminder.id + 912,
				new Intent(context, TimeReminderBroadcastReceiver.class),
				0);

		am.cancel(pendingIntent);
	}

	public static void cancelLocationReminder(Context context, Reminder reminder) {
		if(reminder==null) return;

		// The REMOVE request carries the id as an int under requestId, computed with the same 911
		// offset that startLocationReminder uses.
		int ID = reminder.id + 911;
		Intent serviceIntent = new Intent(context, GeofencingService.class);
		serviceIntent.putExtra("requestId", ID);
		serviceIntent.putExtra(GeofencingService.EXTRA_ACTION, GeofencingService.ACTION.REMOVE);
		context.startService(serviceIntent);
	}
}
