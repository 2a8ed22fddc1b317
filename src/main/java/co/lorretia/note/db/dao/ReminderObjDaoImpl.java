/*
 * Reminders belong to notes and are looked up by the parent note's id (parentId). Each upsert here
 * goes through the base DAO and then refreshes the parent note's reminder update time and saves
 * the note again. New reminders start with default values from create, and the update methods
 * change only the phone, location or date fields before saving. Geofence lookups compare request
 * ids with parentId.hashCode(). Phone lookups clean both numbers before comparing them. The
 * asynchronous methods chain their work: write the reminder, then update the note, then invoke the
 * caller's callback.
 */
package co.lorretia.note.db.dao;

import android.text.TextUtils;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.dao.base.ReminderDaoBaseImpl;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;
import co.lorretia.note.utils.reminders.ReminderServiceManager;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.SyncReminderEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Package-private; the unique user name is handed straight to the base DAO.
 */
class ReminderObjDaoImpl extends ReminderDaoBaseImpl implements ReminderObjDao {

    ReminderObjDaoImpl(String uniqueUserName) {
        super(uniqueUserName);
    }

    @Override
    public void upSert(List<? extends ReminderObj> reminderObjList) {
        // The base write runs before the loop, so each note refresh happens after its reminder is
        // stored.
        super.upSert(reminderObjList);

        // A null list still reaches the base call but refreshes no notes; two reminders with the
        // same parentId refresh and save that note twice.
        if (reminderObjList != null) {
            for (ReminderObj reminderObj : reminderObjList) {
                updateNoteReminder(reminderObj.realmGet$parentId());
            }
        }
    }

    @Override
    public void upSert(ReminderObj userModel) {
        super.upSert(userModel);

        // The note is touched only when the reminder passes isValid.
        if (isValid(userModel)) {
            updateNoteReminder(userModel.realmGet$parentId());
        }
    }

    /**
     * Does nothing when no note has this id.
     */
    private void updateNoteReminder(String parentId) {
        NoteObj noteObj = getNoteObjDao().getUserModel(parentId);
        if (noteObj != null) {
            noteObj.refreshReminderUpdateTime();
            getNoteObjDao().upSert(noteObj);
        }
    }

    /**
     * Builds the object without saving it. Label and phone are null, date, coordinates, interval
     * and remind_until are 0, and priority is 2.
     */
    @Override
    public ReminderObj create(String parentId) {
        ReminderObj reminder = new ReminderObj();
        reminder.realmSet$parentId(parentId);
        reminder.realmSet$label(null);
        reminder.realmSet$date(0);
        reminder.realmSet$lat(0);
        reminder.realmSet$lng(0);
        reminder.realmSet$phone(null);
        reminder.realmSet$interval(0);
        reminder.realmSet$priority(2);
        reminder.realmSet$remind_until(0);
        // Takes the account manager's current user name, not the name this DAO was built with.
        reminder.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        return reminder;
    }


    /**
     * Scans all of the user's reminders and returns the first, in list order, whose parentId hash
     * equals the parsed id, or null if none does.
     */
    @Override
    public ReminderObj getByGeofenceRequestId(String requestId) {
        ReminderObj reminderObj = null;
        List<ReminderObj> reminders = getUserModels(null);
        // A requestId that is not a decimal int makes parseInt throw NumberFormatException.
        int noteHash = Integer.parseInt(requestId);
        for (ReminderObj reminder : reminders) {
            if (noteHash == reminder.realmGet$parentId().hashCode()) {
                reminderObj = reminder;
                break;
            }
        }
        return reminderObj;
    }

    @Override
    public List<ReminderObj> getUserAllPhoneReminders(String phone) {
        String targetPhone = clearPhone(phone);
        List<ReminderObj> phoneReminders;
        // An empty or null number, or one made only of stripped symbols, returns an empty list
        // without querying.
        if (!TextUtils.isEmpty(targetPhone)) {
            List<ReminderObj> reminders = getUserModels(
                    new DaoGetRequest().isNotEmpty("phone")
            );

            phoneReminders = new ArrayList<>();
            for (ReminderObj reminder : reminders) {
                String toCheckPhone = clearPhone(reminder.realmGet$phone());
                // Targets of 9 or more digits match by suffix: "5551234567" matches a stored "+1
                // (555) 123-4567", which cleans to "5551234567". Shorter targets such as "911"
                // need an exact match.
                if (targetPhone.length() >= 9) {
                    if (targetPhone.endsWith(toCheckPhone)) {
                        phoneReminders.add(reminder);
                    }
                } else {
                    if (targetPhone.equals(toCheckPhone)) {
                        phoneReminders.add(reminder);
                    }
                }
            }
        } else {
            phoneReminders = new ArrayList<>();
        }
        return phoneReminders;
    }

    /**
     * Strips - ( ) + * # and spaces and keeps only the last 10 characters. For example, "+1 (555)
     * 123-4567" becomes "15551234567" and then "5551234567". Other characters, such as dots, stay.
     * Null or empty input gives "".
     */
    private String clearPhone(String rawPhone) {
        String targetPhone;
        if (!TextUtils.isEmpty(rawPhone)) {
            targetPhone = rawPhone.replaceAll(Pattern.quote("-"), "")
                    .replaceAll(Pattern.quote("("), "")
                    .replaceAll(Pattern.quote(")"), "")
                    .replaceAll(Pattern.quote("+"), "")
                    .replaceAll(Pattern.quote("*"), "")
                    .replaceAll(Pattern.quote("#"), "")
                    .replaceAll(" ", "");
            if (targetPhone.length() > 10) {
                targetPhone = targetPhone.substring(targetPhone.length() - 10);
            }
        } else {
            targetPhone = "";
        }
        return targetPhone;
    }

    /**
     * Returns null when no valid reminder exists. Priority is always copied. After that only one
     * group of fields is set: location is checked first, then phone, and time fields are the
     * fallback.
     */
    @Override
    public SyncReminderEntity getSyncReminderEntity(String noteId) {
        SyncReminderEntity dirty = null;

        ReminderObj reminder = getUserModel(noteId);
        if (isValid(reminder)) {
            dirty = new SyncReminderEntity();
            dirty.priority = reminder.realmGet$priority();
            if (reminder.isLocationReminder()) {
                dirty.lat = reminder.realmGet$lat();
                dirty.lng = reminder.realmGet$lng();
            } else if (reminder.isPhoneReminder()) {
                dirty.phone = reminder.realmGet$phone();
            } else {
                dirty.date = reminder.realmGet$date();
                dirty.interval = reminder.realmGet$interval();
            }
        }
        return dirty;
    }

    @Override
    public void deleteReminder(String parentId, Function0<Unit> onDeleteFinished) {
        // The callbacks nest: find the reminder, delete every row with this parentId, load the
        // note, clear its label and save it. onDeleteFinished runs only after that note save.
        getUserModel(parentId, reminder -> {
            deleteFromDB(new DaoGetRequest()
                            .equalTo("parentId", parentId),
                    () -> {
                        getNoteObjDao().getUserModel(parentId, noteObj -> {
                            noteObj.setReminderLabel(null);
                            getNoteObjDao().upSert(noteObj, onDeleteFinished);
                            return null;
                        });
                        return null;
                    });
            return null;
        });
    }

    @Override
    public String getReminderLabel(String noteObjId) {
        ReminderObj reminder = getUserModel(noteObjId);
        // Gives "" when no valid reminder exists, but a stored null label comes back as null.
        return isValid(reminder) ? reminder.realmGet$label() : "";
    }

    @Override
    public void updateTimeReminderFromNotificationManager(
            String parentId,
            boolean onlyNotified,
            Function0<Unit> onDbUpdated
    ) {
        getUserModel(parentId, reminder -> {
            boolean checkoutedLabel = false;
            long reminderTime;
            // A repeating reminder moves forward one interval and stays unshown: date 1000 with
            // interval 600 becomes 1600 with showed false. A one-off reminder keeps its date and
            // is marked showed.
            if (reminder.realmGet$interval() > 0) {
                reminderTime = reminder.realmGet$date() + reminder.realmGet$interval();
            } else {
                checkoutedLabel = true;
                reminderTime = reminder.realmGet$date();
            }
            reminder.realmSet$showed(checkoutedLabel);
            reminder.realmSet$date(reminderTime);
            // The label is recomputed after the date changes, so it reflects the new time.
            reminder.realmSet$label(ReminderLabelUtils.getReminderName(reminder));
            // This is the class's own upSert, so the parent note's update time is also refreshed
            // before its label is updated.
            upSert(reminder);
            getNoteObjDao().updateNoteReminderLabel(parentId, onDbUpdated);
            return null;
        });
    }

    @Override
    public void updateReminder(
            String parentId,
            String phone,
            Function0<Unit> onUpdate
    ) {
        // Returns early without calling onUpdate.
        if (TextUtils.isEmpty(parentId))
            return;

        ReminderObj reminder = getUserModel(parentId);

        if (!isValid(reminder)) {
            reminder = create(parentId);
        }
        reminder.realmSet$phone(phone);
        reminder.realmSet$priority(2);
        // The name is computed after the phone is set, so the label describes the phone reminder.
        String reminderName = ReminderLabelUtils.getReminderName(reminder);
        reminder.realmSet$label(reminderName);
        upSert(reminder, onUpdate);
    }

    @Override
    public void updateReminderFromLocationReminder(
            String parentId,
            double latitude,
            double longitude,
            String reminderLabel,
            Function0<Unit> onDeleteFinished
    ) {
        // Returns early without calling onDeleteFinished or starting the service.
        if (TextUtils.isEmpty(parentId))
            return;

        ReminderObj reminder = getUserModel(parentId);

        if (!isValid(reminder)) {
            reminder = create(parentId);
        }
        reminder.realmSet$lat(latitude);
        reminder.realmSet$lng(longitude);
        reminder.realmSet$priority(2);
        reminder.realmSet$label(reminderLabel);
        upSert(reminder, onDeleteFinished);
        // The reminder service is started right after the upsert call, whether the reminder was
        // new or already existed.
        ReminderServiceManager.startReminder(parentId);
    }

    @Override
    public List<ReminderObj> getNoteRemindersList(String parentId) {
        // Gives location reminders (lat and lng both non-zero) of every note except parentId.
        return getUserModels(
                new DaoGetRequest()
                        .notEqualTo("lat", 0.0)
                        .notEqualTo("lng", 0.0)
                        .notEqualTo("parentId", parentId)
        );
    }

    /**
     * A callback whose invoke does nothing and returns null.
     */
    static class NoOpCallback implements Function0<Unit> {
        final ReminderObjDaoImpl impl;

        NoOpCallback(ReminderObjDaoImpl impl) {
            this.impl = impl;
        }

        @Override
        public Unit invoke() {
            return null;
        }
    }
}
