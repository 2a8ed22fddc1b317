/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a reminder record.
 * These fields cover times, a repeat interval and end, a shown flag, the parent link, a label, a
 * phone, coordinates and a priority.
 */
package io.realm;

public interface ReminderObjRealmProxyInterface {
    /**
     * date, interval and remind_until are all longs; whatever unit they use, callers must keep it
     * the same across the three.
     */
    public long realmGet$date();
    public void realmSet$date(long value);
    public long realmGet$interval();
    public void realmSet$interval(long value);
    public long realmGet$remind_until();
    public void realmSet$remind_until(long value);
    public boolean realmGet$showed();
    public void realmSet$showed(boolean value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$uniqueUserName();
    public void realmSet$uniqueUserName(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
}
