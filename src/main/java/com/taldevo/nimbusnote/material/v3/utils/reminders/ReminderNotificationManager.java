/*
 * Posts a high-priority notification for a due reminder, then updates the reminder's stored row.
 * For time reminders, showTimeReminderNotification moves the stored date forward by the repeat
 * interval so the next occurrence is saved. Location reminders instead get their repeat field set
 * to -1. Both paths go through showNotification, which clears any earlier notification for the
 * same reminder and then builds one that opens the note preview. Notification ids are reminder.id
 * plus 911, and removeReminderNotification adds the same offset, so the two must stay in step.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.activities.PreviewNoteActivity;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.synchronization.SyncLog;

public class ReminderNotificationManager {

	/**
	 * A null reminder does nothing. repeat must hold an integer string, because Integer.parseInt
	 * throws on null or non-numeric text. Only values 1 to 4 change the stored date: zero and
	 * negatives fail the check below, and larger values match no case.
	 */
	public void showTimeReminderNotification(Context context, Reminder reminder){
		if(reminder!=null){
			showNotification(context, reminder);
			DBOperation dbOperation = App.getDBOperation();
			
			if(Integer.parseInt(reminder.repeat)>0){
				ContentValues values = new ContentValues();
				
				// move the reminder date (in seconds) forward by the repeat interval
				switch(Integer.parseInt(reminder.repeat)){
				// Dates are stored in seconds, so 60*30 is half an hour: a stored date of 1000
				// becomes 2800. Cases 2, 3 and 4 add 3600, 86400 and 604800 seconds.
				case 1:
					values.put(DBHelper.REMINDER_PARENT_ID, reminder.parentId);
					values.put(DBHelper.REMINDER_DATE, Long.parseLong(reminder.date)+(60*30));
					if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
					dbOperation.updateReminder (values, true, SyncLog.WRITE_FALSE);
					break;
				case 2:
					values.put(DBHelper.REMINDER_PARENT_ID, reminder.parentId);
					values.put(DBHelper.REMINDER_DATE, Long.parseLong(reminder.date)+(60*60));
					if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
					dbOperation.updateReminder (values, true, SyncLog.WRITE_FALSE);
					break;
				case 3:
					values.put(DBHelper.REMINDER_PARENT_ID, reminder.parentId);
					values.put(DBHelper.REMINDER_DATE, Long.parseLong(reminder.date)+(60*60*24));
					if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
					dbOperation.updateReminder (values, true, SyncLog.WRITE_FALSE);
					break;
				case 4:
					values.put(DBHelper.REMINDER_PARENT_ID, reminder.parentId);
					values.put(DBHelper.REMINDER_DATE, Long.parseLong(reminder.date)+(60*60*24*7));
					if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
					dbOperation.updateReminder (values, true, SyncLog.WRITE_FALSE);
					break;
				}
			}
		}
		
	}
	
	public void showLocationReminderNotification(Context context, Reminder reminder){

		showNotification(context, reminder);

		DBOperation dbOperation = App.getDBOperation();
		ContentValues values = new ContentValues();
		values.put(DBHelper.REMINDER_PARENT_ID, reminder.parentId);
		// -1 fails the repeat > 0 test in the time path, so a row holding this value would never
		// be moved forward there.
		values.put(DBHelper.REMINDER_REPEAT, "-1");
		if (!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
		dbOperation.updateReminder(values, false, SyncLog.WRITE_FALSE);
	}

	/**
	 * Returns without effect when the context, the reminder or its parent id is null.
	 */
	private void showNotification(Context context, Reminder reminder) {
		if (context==null||reminder==null||reminder.parentId==null) return;

		// Clears any notification already posted under this reminder's id before the new one is
		// built.
		removeReminderNotification(context, reminder.id);
		
		DBOperation dbOperation = App.getDBOperation();
		
		Intent notificationIntent = new Intent(context, PreviewNoteActivity.class);
		notificationIntent.setAction("com.bvblogic.nimbusnote.activities.previewnoteactivity_PREVIEW_NOTE_REMINDER_NOTIFICATION");
		notificationIntent.putExtra("NOTE", Note.getNote(reminder.parentId));
		notificationIntent.putExtra("show_password", NimbusActivity.PASS_MODE.PASS_ON.toString());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Setting the intent's own URI as its data makes intents for different notes compare as
		// different. PendingIntent matching ignores extras but does compare data, so without this,
		// flag 0 could return an earlier PendingIntent that carries another note's extras.
		Uri uri = Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME));
		notificationIntent.setData(uri);
		
		// reminder.id is the request code, which also keeps the PendingIntents of different
		// reminders apart.
		PendingIntent pendingNotificationIntent= PendingIntent.getActivity(context,reminder.id,notificationIntent,0);

		if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
		// Title and short text are read from the note's row, and the connection is checked again
		// before each query.
		String title = dbOperation.getNoteTitle(reminder.parentId);
		if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
		String shortText = dbOperation.getNoteShortText(reminder.parentId);

		// The vibrate pattern alternates off and on in milliseconds: wait 1 s, vibrate 1 s, wait 1
		// s. The light flashes red 3 s on and 3 s off, and auto-cancel removes the notification
		// once it is tapped.
		NotificationCompat.Builder notification  = new NotificationCompat.Builder(context).
				setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(shortText)
				.setContentIntent(pendingNotificationIntent)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setVibrate(new long[]{1000, 1000, 1000})
				.setLights(Color.RED, 3000, 3000).setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Example: reminder id 5 is posted as notification 916, which is the id
		// removeReminderNotification cancels for that reminder.
		notificationManager.notify(reminder.id+911, notification.build());
	}
	

	/**
	 * intId is the reminder id, not the notification id; the 911 offset is added here.
	 */
	public void removeReminderNotification(Context context,int intId) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(intId+911);
	}
}
