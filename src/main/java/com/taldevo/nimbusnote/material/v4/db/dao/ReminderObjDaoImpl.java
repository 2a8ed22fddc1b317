/*
 * Stores note reminders in Realm, keyed by the owning note's parentId, and keeps the reminder
 * service in step with each change. Reads build queries from getAllRemindersR, or from
 * getUserRemindersR to limit them to the current account's uniqueUserName, and usually return
 * detached copies. Writes fetch a managed object with getR, or build one with create, then set
 * fields and save with copyToRealmOrUpdate inside a DBInjector.exec block. Reminders are cancelled
 * before their records are deleted, and started or restarted after their records are saved. Time
 * values are stored in seconds, so conversions happen when millisecond values come in or go out.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import android.text.TextUtils;
import android.util.Log;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.reminders.ReminderServiceManager;
import com.taldevo.nimbusnote.material.v4.db.DBInjector;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.utils.BuiltInConverter;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.reminders.ReminderLabelUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.SyncReminderEntity;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

class ReminderObjDaoImpl implements ReminderObjDao {


    /**
     * Every method gets its Realm from App.realm() through this helper instead of opening its own.
     */
    private Realm getRealmInstance() {
        return App.realm();
    }

    /**
     * Has no body, so the close calls that end most methods leave the realm as it is.
     */
    private void closeRealmInstance(Realm realm) {
    }


    /**
     * Builds an unmanaged reminder that is not yet stored; callers save it themselves. It has no
     * date, location, phone or interval, priority 2, and the current account's uniqueUserName.
     */
    @Override
    public ReminderObj create(String parentId) {
        ReminderObj reminderObj =new ReminderObj();
        reminderObj.realmSet$parentId(parentId);
        reminderObj.realmSet$label(null);
        reminderObj.realmSet$date(0L);
        reminderObj.realmSet$lat(0D);
        reminderObj.realmSet$lng(0D);
        reminderObj.realmSet$phone(null);
        reminderObj.realmSet$interval(0L);
        reminderObj.realmSet$priority(2);
        reminderObj.realmSet$remind_until(0L);
        reminderObj.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        return reminderObj;
    }


    /**
     * Searches every account, not just the current one, and returns a detached copy or null. A
     * null parentId is searched as the empty string.
     */
    @Override
    public ReminderObj get(String parentId) {
        parentId = parentId != null ? parentId : "";
        Realm realm = getRealmInstance();
        ReminderObj reminderObj = getAllRemindersR(realm).equalTo("parentId", parentId).findFirst();
        if (isValid(reminderObj)) reminderObj = copyFromDB(realm, reminderObj);
        closeRealmInstance(realm);
        return reminderObj;
    }

    /**
     * Decodes the id as an int; a non-numeric id throws NumberFormatException. Matching is a
     * linear scan of the user's reminders, and when two parent ids share a hash code, the first
     * one found wins.
     */
    @Override
    public ReminderObj getByGeofenceRequestId(String requestId) {
        Realm realm = getRealmInstance();
        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm).findAll();
        // the geofence request id is the hash code of the reminder's parent id
        int id = Integer.parseInt(requestId);
        ReminderObj result = null;
        if (isValid(reminderObjs)) {
            for (ReminderObj reminderObj : reminderObjs) {
                if (id == reminderObj.realmGet$parentId().hashCode()){
                    result = copyFromDB(realm, reminderObj);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the live managed object rather than a copy, so callers must use it while this realm
     * is open, mostly inside DBInjector.exec blocks.
     */
    private ReminderObj getR(Realm realm, String parentId) {
        parentId = parentId != null ? parentId : "";
        return getAllRemindersR(realm).equalTo("parentId", parentId).findFirst();
    }


    /**
     * The copy from get is only used to cancel the scheduled reminder. Deletion then re-queries by
     * the raw parentId across all accounts and removes every match.
     */
    @Override
    public void delete(Realm realm, String parentId) {
        ReminderObj reminderObj = get(parentId);
        if(isValid(reminderObj)){
            ReminderServiceManager.cancelReminder(reminderObj);
            getAllRemindersR(realm).equalTo("parentId", parentId).findAll().deleteAllFromRealm();
        }
    }

    @Override
    public void eraseAll(Realm realm, String parentId) {
        deleteNoteReminderAndAllDataFromDevice(realm, parentId);
    }

    private RealmQuery<ReminderObj> getAllRemindersR(Realm realm) {
        return realm.where(ReminderObj.class);
    }

    /**
     * The user name is read from the account manager each time it is called, so queries follow
     * whichever account is current.
     */
    private RealmQuery<ReminderObj> getUserRemindersR(Realm realm) {
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllRemindersR(realm).equalTo("uniqueUserName", uniqueUserName);
    }

    @Override
    public List<ReminderObj> getUserReminders() {
        Realm realm = getRealmInstance();
        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm).findAll();
        List<ReminderObj> result = copyFromDB(realm, reminderObjs);
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Unlike the other lookups, this returns the managed Realm object itself and not a detached
     * copy.
     */
    @Override
    public ReminderObj getReminderByParentHashCode(int parentHash) {
        Realm realm = getRealmInstance();
        ReminderObj resultObj = null;

        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm).findAll();
        for (ReminderObj reminderObj : reminderObjs){
            if (reminderObj.realmGet$parentId().hashCode() == parentHash){
                resultObj = reminderObj;
                break;
            }
        }

        closeRealmInstance(realm);
        return resultObj;
    }

    /**
     * Both coordinates must be non-zero, so a reminder with only one of lat or lng set is left
     * out. Results are sorted by label.
     */
    @Override
    public List<ReminderObj> getUserAllNotShowedLocationReminders() {
        Realm realm = getRealmInstance();
        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm)
                .notEqualTo("lat",0D)
                .notEqualTo("lng",0D)
                .equalTo("showed",false)
                .findAllSorted("label");
        List<ReminderObj> result = copyFromDB(realm, reminderObjs);
        closeRealmInstance(realm);
        return result;
    }

    /**
     * A time reminder here has a non-zero date, has not been shown, and has no phone number.
     */
    @Override
    public List<ReminderObj>  getUserAllNotShowedTimeReminders() {
        Realm realm = getRealmInstance();
        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm)
                .notEqualTo("date", 0L)
                .equalTo("showed",false)
                .isNull("phone").findAll();
        List<ReminderObj> result = copyFromDB(realm, reminderObjs);
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Dashes are stripped first. For example, "555-123-4567" becomes "5551234567", which is longer
     * than 7 characters, so only "4567" is kept. Any reminder whose phone ends in "4567" then
     * matches. Numbers of 7 characters or fewer are matched whole as a suffix.
     */
    @Override
    public List<ReminderObj> getUserAllPhoneReminders(String phoneNumber) {
        Log.d("getUserAllPhoneReminders","phone::"+phoneNumber);
        Realm realm = getRealmInstance();
        phoneNumber = TextUtils.isEmpty(phoneNumber)? "" : phoneNumber;
        phoneNumber = phoneNumber.replace("-","");
        // long numbers are matched by their last four digits only
        phoneNumber = phoneNumber.length() > 7 ? phoneNumber.substring(phoneNumber.length()-4, phoneNumber.length()) : phoneNumber;
        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm)
                .endsWith("phone", phoneNumber, Case.INSENSITIVE)
                .findAll();
        List<ReminderObj> result = copyFromDB(realm, reminderObjs);
        closeRealmInstance(realm);
        return result;
    }

    /**
     * copyToRealmOrUpdate inserts or overwrites by primary key, so both detached copies and new
     * objects from create can be saved.
     */
    private void update(Realm realm, ReminderObj reminderObj){
        realm.copyToRealmOrUpdate(reminderObj);
    }
    private void update(Realm realm, List<ReminderObj> reminderObj){
        realm.copyToRealmOrUpdate(reminderObj);
    }


    /**
     * Only the current account's reminders count here, unlike get, which looks across all
     * accounts.
     */
    @Override
    public boolean isReminderExist(String parenId) {
        Realm realm = getRealmInstance();
        boolean result = getUserRemindersR(realm).equalTo("parentId", parenId).findFirst() != null;
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Unlike delete, this removes only the first match for parentId, and it uses the managed
     * object directly to cancel the reminder.
     */
    @Override
    public void deleteNoteReminderAndAllDataFromDevice(Realm realm, String parentId) {
        ReminderObj reminderObj = getR(realm, parentId);
        if (isValid(reminderObj)){
            ReminderServiceManager.cancelReminder(reminderObj);
            reminderObj.deleteFromRealm();
        }
    }

    /**
     * A deleted or detached-invalid Realm object reports isValid false, so this guards against
     * null and against objects that are no longer usable.
     */
    private static boolean isValid(ReminderObj reminderObj){
        return reminderObj != null && reminderObj.isValid();
    }

    private static boolean isValid(RealmResults<ReminderObj> reminderObj){
        return reminderObj != null && reminderObj.isValid();
    }

    /**
     * Copies only date, lat, lng, phone, priority and interval; the label, showed flag and owner
     * are not sent. Returns null when the note has no reminder.
     */
    @Override
    public SyncReminderEntity getSyncReminderEntity(String parentId) {
        ReminderObj reminderObj = get(parentId);
        SyncReminderEntity reminderEntity = null;

        if (reminderObj != null){
            reminderEntity = new SyncReminderEntity();
            reminderEntity.date = reminderObj.realmGet$date();
            reminderEntity.lat = reminderObj.realmGet$lat();
            reminderEntity.lng = reminderObj.realmGet$lng();
            reminderEntity.phone = reminderObj.realmGet$phone();
            reminderEntity.priority = reminderObj.realmGet$priority();
            reminderEntity.interval = reminderObj.realmGet$interval();
        }

        return reminderEntity;
    }

    private ReminderObj copyFromDB(Realm realm, ReminderObj reminderObj){
        return realm.copyFromRealm(reminderObj);
    }

    private List<ReminderObj> copyFromDB(Realm realm, RealmResults<ReminderObj> reminderObjs){
        return realm.copyFromRealm(reminderObjs);
    }

    /**
     * A null reminder from the server means the reminder was removed, so the local record is
     * deleted. Otherwise the record is saved first, any scheduled reminder is cancelled, and it is
     * started again by parent id unless it is a phone reminder.
     */
    @Override
    public void updateReminderDownloadedFromServerI(String parentId, ReminderObj reminderObj) {
        Realm realm = getRealmInstance();
        if (reminderObj != null){
            DBInjector.exec(realm, () -> update(realm, reminderObj));
            ReminderServiceManager.cancelReminder(reminderObj);
            if (StringUtils.isEmptyWithTrim(reminderObj.realmGet$phone())) {
                ReminderServiceManager.startReminder(App.getGlobalAppContext(), parentId);
            }
        } else {
            DBInjector.exec(realm, () ->  deleteNoteReminderAndAllDataFromDevice(realm, parentId));
        }
        closeRealmInstance(realm);
    }
    /**
     * Saves the whole list in one write block, then starts every reminder that has no phone
     * number. No cancel happens first, unlike the single-reminder version.
     */
    @Override
    public void updateRemindersDownloadedFromServerI(List<ReminderObj> reminderObjs){
        Realm realm = getRealmInstance();
        if (reminderObjs != null && reminderObjs.size() > 0){
            DBInjector.exec(realm, () -> update(realm, reminderObjs));
            for (ReminderObj reminderObj : reminderObjs){
                if (StringUtils.isEmptyWithTrim(reminderObj.realmGet$phone())) {
                    ReminderServiceManager.startReminder(App.getGlobalAppContext(), reminderObj.realmGet$parentId());
                }
            }
        }
        closeRealmInstance(realm);
    }
    /**
     * Only the current account's reminders with the listed parent ids are affected. Each one is
     * cancelled before the whole result set is deleted in the same block.
     */
    @Override
    public void deleteRemindersDownloadedFromServerI(List<String> parentIds) {
        Realm realm = getRealmInstance();
        if (parentIds != null && parentIds.size() > 0){
            DBInjector.exec(realm, () -> {
                RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm).in("parentId", BuiltInConverter.getArrayFromList(parentIds)).findAll();
                for (ReminderObj reminderObj : reminderObjs){
                    ReminderServiceManager.cancelReminder(reminderObj);
                }
                reminderObjs.deleteAllFromRealm();
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * The list must not be null; an empty list skips the write entirely.
     */
    @Override
    public void updateRemindersFromMigrationI(List<ReminderObj> reminderObjs) {
        Realm realm = getRealmInstance();
        if (reminderObjs.size() > 0){
            DBInjector.exec(realm, () -> update(realm, reminderObjs));
        }
        closeRealmInstance(realm);
    }

    /**
     * Moves reminders made while offline to the signed-in account by rewriting their
     * uniqueUserName. Nothing happens when both names are equal or no offline reminders exist.
     */
    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        String offlineUniqueAccountName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String authUniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        if (!offlineUniqueAccountName.equals(authUniqueUserName)){
            RealmResults<ReminderObj> reminders = getAllRemindersR(realm).equalTo("uniqueUserName", offlineUniqueAccountName).findAll();
            if (reminders.size() > 0){
                DBInjector.exec(realm, () ->{
                    for (ReminderObj reminderObj : reminders){
                        reminderObj.realmSet$uniqueUserName(authUniqueUserName);
                    }
                    update(realm, reminders);
                });
            }
        }
        closeRealmInstance(realm);
    }


    /**
     * The incoming date is in milliseconds and is stored in seconds. The label is computed after
     * date and interval are set, because getReminderName reads them from the object. The reminder
     * is started only after the record is saved.
     */
    @Override
    public void updateReminderFromTimeReminderI(String parentId, long date, long interval) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () ->{
                ReminderObj reminderObj = getR(realm, parentId);
                if (!isValid(reminderObj)) reminderObj = create(parentId);
                reminderObj.realmSet$date(DateTime.getDateFromMillisToSeconds(date));
                reminderObj.realmSet$interval(interval);
                reminderObj.realmSet$priority(2);
                reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
                update(realm, reminderObj);
                ReminderServiceManager.startReminder(parentId);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Reads across all accounts and returns null when no reminder exists for the parent.
     */
    @Override
    public String getReminderLabel(String parentId) {
        Realm realm = getRealmInstance();
        ReminderObj reminderObj = getR(realm, parentId);
        String label = isValid(reminderObj) ? reminderObj.realmGet$label() : null;
        closeRealmInstance(realm);
        return label;
    }

    @Override
    public void deleteReminderFromTimeReminderI(String parentId) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () ->  delete(realm, parentId));
        }
        closeRealmInstance(realm);
    }

    /**
     * Runs after a time reminder fires. For a repeating reminder, for example date 1000 with
     * interval 3600, the date moves to 4600, showed stays false, and the reminder is rescheduled.
     * With an interval of 0 or less, the date is kept and showed becomes true, so it drops out of
     * the not-showed time query.
     */
    @Override
    public void updateTimeReminderFromNotificationManagerI(String parentId) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () ->{
                ReminderObj reminderObj = getR(realm, parentId);
                if (isValid(reminderObj)) {
                    long interval = reminderObj.realmGet$interval();
                    long date = interval > 0 ? reminderObj.realmGet$date() + reminderObj.realmGet$interval(): reminderObj.realmGet$date();
                    reminderObj.realmSet$showed(reminderObj.realmGet$interval() <= 0);
                    reminderObj.realmSet$date(date);
                    reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
                    update(realm, reminderObj);
                    // The note's own label is refreshed in the same block so it shows the new
                    // reminder date.
                    DaoProvider.getNoteObjDao().updateNoteReminderLabel(realm, parentId);
                    if (reminderObj.realmGet$interval() > 0) ReminderServiceManager.startReminder(App.getGlobalAppContext(), parentId);
                }
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Marking the reminder shown with no interval removes it from
     * getUserAllNotShowedLocationReminders.
     */
    @Override
    public void updateLocationReminderIntervalFromNotificatioManagerI(String parentId) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () ->{
                ReminderObj reminderObj = getR(realm, parentId);
                if (isValid(reminderObj)) {
                    reminderObj.realmSet$interval(0L);
                    reminderObj.realmSet$showed(true);
                    update(realm, reminderObj);
                }
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Creates the reminder if needed. Setting the phone also excludes it from the not-showed time
     * query, because that query requires phone to be null.
     */
    @Override
    public void updateReminderFromPhoneReminderI(String parentId, String phone) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () -> {
                    ReminderObj reminderObj = getR(realm, parentId);
                    if (!isValid(reminderObj)) reminderObj = create(parentId);
                    reminderObj.realmSet$phone(phone);
                    reminderObj.realmSet$priority(2);
                    reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
                    update(realm, reminderObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void deleteReminderFromPhoneReminderI(String parentId) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () -> delete(realm, parentId));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void deleteReminderFromLocationReminderI(String parentId) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () -> delete(realm, parentId));
        }
        closeRealmInstance(realm);
    }

    /**
     * The caller supplies the label directly here, unlike the time and phone paths, which derive
     * it from the object. The location reminder is started after the save.
     */
    @Override
    public void updateReminderFromLocationReminderI(String parentId, double lat, double lng, final  String label) {
        Realm realm = getRealmInstance();
        if (parentId != null) {
            DBInjector.exec(realm, () ->{
                ReminderObj reminderObj = getR(realm, parentId);
                if (!isValid(reminderObj)) reminderObj = create(parentId);
                reminderObj.realmSet$lat(lat);
                reminderObj.realmSet$lng(lng);
                reminderObj.realmSet$priority(2);
                reminderObj.realmSet$label(label);
                update(realm, reminderObj);
                ReminderServiceManager.startLocationReminder(reminderObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Lists the user's location reminders other than excludeParentId, sorted by label, including
     * ones already shown.
     */
    @Override
    public List<ReminderObj>  getNoteRemindersList(String excludeParentId) {
        Realm realm = getRealmInstance();
        RealmResults<ReminderObj> reminderObjs = getUserRemindersR(realm)
                .notEqualTo("lat", 0D)
                .notEqualTo("lng", 0D)
                .notEqualTo("parentId", excludeParentId)
                .findAllSorted("label");
        List<ReminderObj> result = copyFromDB(realm, reminderObjs);
        closeRealmInstance(realm);
        return result;
    }

    /**
     * The list holds detached copies from getUserAllNotShowedTimeReminders, so changes to them
     * only reach the database through update.
     */
    @Override
    public void updateTimeReminderWithIntervalsForActualStateI() {
        Realm realm = getRealmInstance();
        List<ReminderObj> reminderObjs = getUserAllNotShowedTimeReminders();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        if (reminderObjs != null && reminderObjs.size() > 0){
            DBInjector.exec(realm, () -> {
                for (ReminderObj reminderObj : reminderObjs){
                    long currentTime = System.currentTimeMillis();
                    long reminderDate = DateTime.getDateFromSecondsToMillis(reminderObj.realmGet$date());
                    // Dates are in seconds, and the interval is scaled by 1000 to compare in
                    // milliseconds. With date 1000 s, interval 600 s and now 1,300,000 ms, the
                    // check 1,000,000 ≤ now < 1,600,000 passes, and the date becomes 1600. With an
                    // interval of 0 the range is empty, so reminders that do not repeat are never
                    // changed.
                    if (reminderDate <= currentTime && reminderDate + (1000 * reminderObj.realmGet$interval()) > currentTime){
                        reminderObj.realmSet$date(reminderObj.realmGet$date() + reminderObj.realmGet$interval());
                        reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
                        update(realm, reminderObj);
                        noteObjDao.updateNoteReminderLabel(realm, reminderObj.realmGet$parentId());
                    }
                }

            });
        }
        closeRealmInstance(realm);
    }
}
