/*
 * Stores one reminder as a Realm record keyed by parentId, with a due date, an optional repeat
 * interval and end time, a priority, a shown flag, and an optional place or phone number. Each
 * realmGet$ and realmSet$ pair meets the Realm proxy interface by reading or writing its public
 * field. The plain getters and setters do the same for callers. Two checks classify the reminder
 * from stored values: a place when both coordinates are nonzero, and a call when the phone holds
 * visible text.
 */
package co.lorretia.note.db.tables;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.co_lorretia_note_db_tables_ReminderObjRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class ReminderObj extends RealmObject implements RealmModel,
        co_lorretia_note_db_tables_ReminderObjRealmProxyInterface {

    /**
     * These are second counts that match their names: 1800 = 30 × 60, 86400 = 24 × 3600, and
     * 604800 = 7 × 86400. The month is fixed at 30 days (2592000 = 30 × 86400) and the year at 365
     * days (31536000 = 365 × 86400).
     */
    public static final long INTERVAL_30_MIN = 1800;
    public static final long INTERVAL_HOUR = 3600;
    public static final long INTERVAL_DAY = 86400;
    public static final long INTERVAL_WEEK = 604800;
    public static final long INTERVAL_MONTH = 2592000;
    public static final long INTERVAL_YEAR = 31536000;
    public static final long INTERVAL_0 = 0;

    /**
     * As the primary key, parentId is unique within a Realm, so at most one reminder exists for
     * each parentId value.
     */
    @PrimaryKey
    public String parentId;
    public double lat;
    public double lng;
    public String label;
    public boolean showed;
    public long date;
    public long remind_until;
    public int priority;
    public long interval;
    public String uniqueUserName;
    public String phone;

    public ReminderObj() {
        // Realm builds managed instances as proxy subclasses, and only those get their object
        // context injected here. A plain new ReminderObj skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * In this class each realmGet$ method returns its public field unchanged, and each realmSet$
     * method below overwrites it, with no checks or derived fields.
     */
    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public long realmGet$interval() {
        return interval;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public double realmGet$lng() {
        return lng;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public long realmGet$remind_until() {
        return remind_until;
    }

    @Override
    public boolean realmGet$showed() {
        return showed;
    }

    @Override
    public String realmGet$uniqueUserName() {
        return uniqueUserName;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$interval(long interval) {
        this.interval = interval;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(double lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public void realmSet$remind_until(long remind_until) {
        this.remind_until = remind_until;
    }

    @Override
    public void realmSet$showed(boolean showed) {
        this.showed = showed;
    }

    @Override
    public void realmSet$uniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

    // ---------------------------------------------------------------- accessors

    public long getDate() {
        // Reads the field directly rather than through realmGet$date, like every plain accessor in
        // this class.
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The field and its realm methods keep the name remind_until, while this accessor pair is
     * spelled RemindUntil.
     */
    public long getRemindUntil() {
        return remind_until;
    }

    public void setRemindUntil(long remindUntil) {
        this.remind_until = remindUntil;
    }

    public String getUniqueUserName() {
        return uniqueUserName;
    }

    public void setUniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

    /** A location reminder has both coordinates. */
    public boolean isLocationReminder() {
        // Both coordinates must be nonzero. Lat 12.5 with lng 0 gives false, as does a reminder
        // with neither coordinate set.
        return lat != 0 && lng != 0;
    }

    public boolean isPhoneReminder() {
        // Trimming means a phone of "   " counts as absent, as do null and "". A value such as "
        // 555 " counts as present.
        return phone != null && !phone.trim().isEmpty();
    }
}
