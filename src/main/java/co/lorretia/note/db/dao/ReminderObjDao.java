/*
 * Declares the data-access contract for ReminderObj records kept in Realm, extending DaoBase
 * parameterized with ReminderObj. Reminders are looked up by query ID, global ID, note ID or
 * geofence request ID, and can be read, updated, deleted or converted into sync entities. The edit
 * methods at the end report completion through a Kotlin no-argument callback.
 */
package co.lorretia.note.db.dao;

import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.ReminderObj;

import com.norneno.nimbussdk.net.response.entities.SyncReminderEntity;

import io.realm.Realm;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ReminderObjDao extends DaoBase<ReminderObj> {

     /**
      * This method, deleteNoteReminderAndAllDataFromDevice and eraseAll take a Realm argument, so
      * the caller decides which Realm instance they run against.
      */
     void delete(Realm realm, String queryID);

     ReminderObj get(String queryID);

     List<ReminderObj> getNoteRemindersList(String noteGlobaId);

     ReminderObj create(String queryNoteID);

    void deleteNoteReminderAndAllDataFromDevice(Realm realm, String globalId);


    boolean isReminderExist(String reminderGId, String noteQId);

    void updateReminderFromTimeReminderI(String reminderId, long dateInSec, long selectedInterval);

    String getReminderLabel(String mReminderQueryId);

    void updateTimeReminderWithIntervalsForActualStateI();

    void updateTimeReminderFromNotificationManagerI(String globalId);

    void updateLocationReminderIntervalFromNotificatioManagerI(String globalId);

    List<ReminderObj> getUserAllNotShowedTimeReminders();

    List<ReminderObj> getUserAllNotShowedLocationReminders();

    List<ReminderObj> getUserAllTimeReminders();

    void deleteReminderFromTimeReminderI(String noteGlobalId);


    void deleteReminderFromPhoneReminderI(String reminderGId);

    List<ReminderObj> getUserAllPhoneReminders(String noteId);

    void eraseAll(Realm realm, String queryID);

    ReminderObj getByGeofenceRequestId(String requestId);



    /**
     * Returns the SDK sync entity for the reminder with the given global ID.
     */
    SyncReminderEntity getSyncReminderEntity(String reminderGId);



    void transitOfflineAccountDataToAuthAccountI();

    /* Edits that report completion through their callback */

    /** Deletes the note's reminder, then clears the note's reminder label. */
    void deleteReminder(String parentId, Function0<Unit> onDeleteFinished);

    /**
     * Function0<Unit> is a Kotlin no-argument lambda: implementations call invoke(), and a Java
     * caller's lambda must return Unit.INSTANCE.
     */
    void updateTimeReminderFromNotificationManager(String parentId, boolean onlyNotified, Function0<Unit> onDbUpdated);

    /** Sets the note's phone reminder. */
    void updateReminder(String parentId, String phone, Function0<Unit> onUpdate);

    void updateReminderFromLocationReminder(String parentId, double latitude, double longitude,
                                            String reminderLabel, Function0<Unit> onDeleteFinished);
}
