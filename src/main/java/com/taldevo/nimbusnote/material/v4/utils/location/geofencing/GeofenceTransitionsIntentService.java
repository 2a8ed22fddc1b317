package com.taldevo.nimbusnote.material.v4.utils.location.geofencing;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import co.lorretia.nimbusnote.notification.ReminderNotificationManager;
import co.lorretia.note.db.DBHelper;

import com.google.android.gms.location.Geofence;

/**
 * Receives the transitions of the geofences GeofencingService adds for 3.x place reminders
 * (request id: the reminder's id + 911, as ReminderStartManager gives it). On entering or staying
 * in the place it shows the place reminder of the reminder's note.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (Geofence geofence : co.lorretia.note.utils.geofence.GeofenceTransitionsIntentService.enteredGeofences(this, intent)) {
            String noteGlobalId = getReminderNoteGlobalId(geofence.getRequestId());
            if (noteGlobalId != null) {
                ReminderNotificationManager.showLocationReminderNotification(this, noteGlobalId);
            }
        }
    }

    /**
     * The note of the 3.x reminder behind a request id, or null when there is no such reminder.
     */
    private String getReminderNoteGlobalId(String requestId) {
        int reminderId;
        try {
            reminderId = Integer.parseInt(requestId) - 911;
        } catch (NumberFormatException e) {
            return null;
        }
        DBHelper dbHelper = new DBHelper(this);
        Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.REMINDER_TABLE,
                new String[]{DBHelper.REMINDER_PARENT_ID}, DBHelper.REMINDER_ID + "=?",
                new String[]{String.valueOf(reminderId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            dbHelper.close();
        }
    }
}
