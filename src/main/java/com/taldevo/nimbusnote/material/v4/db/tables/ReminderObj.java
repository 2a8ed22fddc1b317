/*
 * Realm record for a reminder tied to a parent through parentId. parentId is the primary key, so
 * the table holds at most one reminder per parentId value. The record carries a date, an interval,
 * a remind_until value, a priority, a showed flag, coordinates, a phone and a label, with
 * realmGet$/realmSet$ methods over the plain fields, plus fixed interval constants.
 */
package com.taldevo.nimbusnote.material.v4.db.tables;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.ReminderObjRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class ReminderObj extends RealmObject implements RealmModel, ReminderObjRealmProxyInterface {

    @PrimaryKey
    public String parentId;
    public boolean showed;
    public int priority;

    public long interval;
    public String uniqueUserName;
    public double lat;
    public double lng;
    public String phone;

    public long date;
    public long remind_until;

    public String label;

    // Intervals in seconds; a month counts as 30 days and a year as 365 days
    public static final long INTERVAL_0 = 0L;
    /**
     * 30 × 60 = 1800 seconds.
     */
    public static final long INTERVAL_30_MIN = 30L * 60L;
    /**
     * Each constant builds on the one before it: an hour is 3600, a day 86400 and a week 604800
     * seconds.
     */
    public static final long INTERVAL_HOUR = INTERVAL_30_MIN * 2L;
    public static final long INTERVAL_DAY = INTERVAL_HOUR * 24L;
    public static final long INTERVAL_WEEK =  INTERVAL_DAY * 7L;
    /**
     * 30 days gives 2592000 seconds, whatever the calendar month's real length.
     */
    public static final long INTERVAL_MONTH = INTERVAL_DAY * 30L;
    /**
     * 365 days gives 31536000 seconds; leap days are not counted.
     */
    public static final long INTERVAL_YEAR = INTERVAL_DAY * 365L;

    public ReminderObj() {
        // Only a Realm proxy subclass takes this branch; a plain instance stays unmanaged and uses
        // its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * These accessors only read and write this instance's fields; a proxy subclass can override
     * them.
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
}
