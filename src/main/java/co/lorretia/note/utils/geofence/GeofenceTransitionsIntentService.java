package co.lorretia.note.utils.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorretia.core.utils.Logger;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.notification.ReminderNotificationManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.ReminderObj;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.Collections;
import java.util.List;

/**
 * Receives the geofence transitions that Google Play services reports to the PendingIntent of
 * GeofencingService and GeoFencingClient (a broadcast). On entering or staying in a reminder's
 * place it shows that note's place reminder and drops the geofence, since a place reminder fires
 * once.
 */
public class GeofenceTransitionsIntentService extends BroadcastReceiver {
    private static final String TAG = "GeofenceTransitions";

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Geofence geofence : enteredGeofences(context, intent)) {
            ReminderObj reminder = findReminder(geofence.getRequestId());
            if (reminder != null) {
                ReminderNotificationManager.showLocationReminderNotification(context, reminder.realmGet$parentId());
                GeofencingManager.removeGeofence(geofence.getRequestId());
            }
        }
    }

    /**
     * The geofences the transition in intent entered or stays in; none for an error (logged),
     * another transition or an intent that holds no transition.
     */
    public static List<Geofence> enteredGeofences(Context context, Intent intent) {
        GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
        if (event == null) return Collections.emptyList();
        if (event.hasError()) {
            Logger.d(TAG, GeofenceErrorMessages.getErrorString(context, event.getErrorCode()));
            return Collections.emptyList();
        }
        int transition = event.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_DWELL
                || event.getTriggeringGeofences() == null) {
            return Collections.emptyList();
        }
        return event.getTriggeringGeofences();
    }

    private static ReminderObj findReminder(String requestId) {
        for (IWorkSpace workSpace : DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().getUniqueUserName())) {
            ReminderObj reminder = DaoProvider.getReminderObjDao(workSpace.getLocalId()).getByGeofenceRequestId(requestId);
            if (reminder != null) return reminder;
        }
        return null;
    }
}
