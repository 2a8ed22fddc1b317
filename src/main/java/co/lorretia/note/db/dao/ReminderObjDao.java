package co.lorretia.note.db.dao;

import co.lorretia.note.db.tables.ReminderObj;

import com.norneno.nimbussdk.net.response.entities.SyncReminderEntity;

import io.realm.Realm;

import java.util.List;

/**
 * Reminder data access. Methods that take a Realm work on the caller's instance, so the caller
 * keeps control of opening and closing it.
 */
public interface ReminderObjDao {

     void delete(Realm realm, String queryID);

     ReminderObj get(String queryID);

     List<ReminderObj> getNoteRemindersList(String noteGlobaId);

     ReminderObj create(String queryNoteID);

    void deleteNoteReminderAndAllDataFromDevice(Realm realm, String globalId);

    void updateReminderFromLocationReminderI(String reminderId, double latitude, double longitude, String placeName);

    boolean isReminderExist(String reminderGId, String noteQId);

    /**
     * dateInSec is in seconds, so a millisecond value must be divided by 1000 first; for example,
     * 90000 ms becomes 90. NoteObjDao.updateNoteTodoI takes milliseconds instead.
     */
    void updateReminderFromTimeReminderI(String reminderId, long dateInSec, long selectedInterval);

    String getReminderLabel(String mReminderQueryId);

    void updateTimeReminderWithIntervalsForActualStateI();

    void updateTimeReminderFromNotificationManagerI(String globalId);

    void updateLocationReminderIntervalFromNotificatioManagerI(String globalId);

    List<ReminderObj> getUserAllNotShowedTimeReminders();

    List<ReminderObj> getUserAllNotShowedLocationReminders();

    List<ReminderObj> getUserAllTimeReminders();

    void deleteReminderFromTimeReminderI(String noteGlobalId);

    void updateReminderFromPhoneReminderI(String noteGlobalId, String phone);

    void deleteReminderFromPhoneReminderI(String reminderGId);

    List<ReminderObj> getUserAllPhoneReminders(String noteId);

    /**
     * Works on the caller's Realm, which must stay open for the call.
     */
    void eraseAll(Realm realm, String queryID);

    ReminderObj getByGeofenceRequestId(String requestId);

    void updateReminderDownloadedFromServerI(String queryNoteID, ReminderObj reminder);

    void updateRemindersDownloadedFromServerI(List<ReminderObj> reminderList);

    SyncReminderEntity getSyncReminderEntity(String reminderGId);

    void deleteRemindersDownloadedFromServerI(List<String> indexRemoved);

    void updateRemindersFromMigrationI(List<ReminderObj> reminderObjs);

    void transitOfflineAccountDataToAuthAccountI();
}
