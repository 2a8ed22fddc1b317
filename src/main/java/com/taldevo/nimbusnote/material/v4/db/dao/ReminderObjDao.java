/*
 * Declares the storage contract for reminders kept in Realm: creation under a parent id, lookups
 * by id, parent hash code or geofence request id, separate updates and deletes for phone, location
 * and time reminders, merges of data downloaded from the server, and the entity built for upload.
 * Methods that take a Realm work through the caller's instance; the rest take only ids, values or
 * models.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.norneno.nimbussdk.net.response.entities.SyncReminderEntity;

import io.realm.Realm;

import java.util.List;

public interface ReminderObjDao {

    ReminderObj create                       (String parentId);
    ReminderObj get                          (String id);

    void updateRemindersFromMigrationI       (List<ReminderObj> list);
    void updateReminderFromPhoneReminderI    (String reminderId, String number);
    void updateReminderFromLocationReminderI (String reminderId, double latitude, double longitude, String locationName);
    void updateReminderFromTimeReminderI     (String reminderId, long dateTime, long repeatInterval);
    void deleteReminderFromPhoneReminderI    (String reminderId);
    void deleteReminderFromLocationReminderI (String reminderId);
    void deleteReminderFromTimeReminderI     (String reminderId);

    boolean isReminderExist                 (String reminderId);

    List<ReminderObj> getUserReminders();
    List<ReminderObj> getUserAllPhoneReminders(String phone);

    void eraseAll(Realm realm, String parentId);
    void updateTimeReminderFromNotificationManagerI(String reminderId);
    List<ReminderObj> getUserAllNotShowedTimeReminders();
    List<ReminderObj> getUserAllNotShowedLocationReminders();
    /**
     * Looks reminders up by an int hash of the parent rather than its id, so parents whose hash
     * codes collide cannot be told apart through this call.
     */
    ReminderObj getReminderByParentHashCode  (int parentHashCode);
    void updateTimeReminderWithIntervalsForActualStateI();
    ReminderObj getByGeofenceRequestId       (String geofenceRequestId);
    void updateLocationReminderIntervalFromNotificatioManagerI(String reminderId);

    String getReminderLabel(String reminderId);

    List<ReminderObj> getNoteRemindersList(String noteId);

    /**
     * Takes both the local reminder id and the server copy, while the list variant below takes
     * only the models.
     */
    void       updateReminderDownloadedFromServerI (String reminderId, ReminderObj serverReminder);
    void       delete                              (Realm realm, String reminderId);
    void       updateRemindersDownloadedFromServerI(List<ReminderObj> list);
    /**
     * Takes its ids as a single String, not as a list like deleteRemindersDownloadedFromServerI.
     */
    void       deleteNoteReminderAndAllDataFromDevice(Realm realm, String reminderIds);
    void       deleteRemindersDownloadedFromServerI(List<String> list);

    void transitOfflineAccountDataToAuthAccountI();

    SyncReminderEntity getSyncReminderEntity(String reminderId);
}
