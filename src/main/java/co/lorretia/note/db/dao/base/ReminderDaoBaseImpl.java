package co.lorretia.note.db.dao.base;

import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;
import co.lorretia.note.utils.reminders.ReminderServiceManager;

import io.realm.Realm;

import java.util.List;

/**
 * DaoBase of the reminders table of one workspace (null: the current workspace), and the reminder
 * edits of the reminder screens and notifications. A reminder is keyed by its note's global id
 * (parentId); a time reminder has a date, a location reminder coordinates, a phone reminder a
 * phone number. Dates are in seconds.
 */
public abstract class ReminderDaoBaseImpl extends BaseDaoImpl<ReminderObj> {

    public ReminderDaoBaseImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public String getTag() {
        return "ReminderDao";
    }

    public abstract ReminderObj create(String parentId);

    public ReminderObj get(String parentId) {
        return getUserModel(parentId);
    }

    public boolean isReminderExist(String parentId, String workSpaceId) {
        return getUserModel(parentId) != null;
    }

    public List<ReminderObj> getUserAllNotShowedTimeReminders() {
        return getUserModels(new DaoGetRequest().notEqualTo("date", 0L).equalTo("showed", false).isNull("phone"));
    }

    public List<ReminderObj> getUserAllNotShowedLocationReminders() {
        return getUserModels(new DaoGetRequest().notEqualTo("lat", 0.0).notEqualTo("lng", 0.0).equalTo("showed", false));
    }

    public List<ReminderObj> getUserAllTimeReminders() {
        return getUserModels(new DaoGetRequest().notEqualTo("date", 0L).isNull("phone"));
    }

    /** Cancels the note's reminder and deletes it, in the caller's transaction on realm. */
    public void delete(Realm realm, String parentId) {
        ReminderObj reminder = get(parentId);
        if (reminder != null) {
            ReminderServiceManager.cancelReminder(reminder);
            getUserQuery(realm).equalTo("parentId", parentId).findAll().deleteAllFromRealm();
        }
    }

    public void deleteNoteReminderAndAllDataFromDevice(Realm realm, String parentId) {
        delete(realm, parentId);
    }

    public void eraseAll(Realm realm, String parentId) {
        delete(realm, parentId);
    }

    public void deleteReminderFromTimeReminderI(String parentId) {
        deleteReminderI(parentId);
    }

    public void deleteReminderFromPhoneReminderI(String parentId) {
        deleteReminderI(parentId);
    }

    private void deleteReminderI(String parentId) {
        if (parentId != null) {
            Realm realm = getRealmInstance();
            DBInjector.exec(realm, () -> delete(realm, parentId));
            closeRealmInstance(realm);
        }
    }

    /** dateInMillis is stored in seconds; the reminder is then scheduled. */
    public void updateReminderFromTimeReminderI(String parentId, long dateInMillis, long interval) {
        if (parentId == null) {
            return;
        }
        ReminderObj reminder = get(parentId);
        if (reminder == null) {
            reminder = create(parentId);
        }
        reminder.realmSet$date(DateTime.getDateFromMillisToSeconds(dateInMillis));
        reminder.realmSet$interval(interval);
        reminder.realmSet$showed(false);
        reminder.realmSet$priority(2);
        reminder.realmSet$label(ReminderLabelUtils.getReminderName(reminder));
        upSert(reminder);
        ReminderServiceManager.startReminder(parentId);
    }

    /**
     * After a time reminder fired: a repeating one moves one interval on, a one-off is marked
     * shown; the note's label follows.
     */
    public void updateTimeReminderFromNotificationManagerI(String parentId) {
        ReminderObj reminder = get(parentId);
        if (reminder == null) {
            return;
        }
        long interval = reminder.realmGet$interval();
        reminder.realmSet$showed(interval <= 0);
        if (interval > 0) {
            reminder.realmSet$date(reminder.realmGet$date() + interval);
        }
        reminder.realmSet$label(ReminderLabelUtils.getReminderName(reminder));
        upSert(reminder);
        getNoteObjDao().updateNoteReminderLabel(parentId, null);
        if (interval > 0) {
            ReminderServiceManager.startReminder(parentId);
        }
    }

    /** After a location reminder fired: it is marked shown and stops repeating. */
    public void updateLocationReminderIntervalFromNotificatioManagerI(String parentId) {
        ReminderObj reminder = get(parentId);
        if (reminder != null) {
            reminder.realmSet$interval(0L);
            reminder.realmSet$showed(true);
            upSert(reminder);
        }
    }

    /**
     * Moves each repeating time reminder whose date has passed by less than one interval to its
     * next date.
     */
    public void updateTimeReminderWithIntervalsForActualStateI() {
        long now = System.currentTimeMillis();
        for (ReminderObj reminder : getUserAllNotShowedTimeReminders()) {
            long date = DateTime.getDateFromSecondsToMillis(reminder.realmGet$date());
            if (date <= now && date + 1000 * reminder.realmGet$interval() > now) {
                reminder.realmSet$date(reminder.realmGet$date() + reminder.realmGet$interval());
                reminder.realmSet$label(ReminderLabelUtils.getReminderName(reminder));
                upSert(reminder);
                getNoteObjDao().updateNoteReminderLabel(reminder.realmGet$parentId(), null);
            }
        }
    }
}
