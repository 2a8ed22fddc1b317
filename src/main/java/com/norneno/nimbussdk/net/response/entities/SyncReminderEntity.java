package com.norneno.nimbussdk.net.response.entities;

/**
 * Reminder data for a note: time, repeat interval, end time, priority and coordinates.
 */
public class SyncReminderEntity implements AbstractReminder{
    public long date;
    public long interval;
    public String phone;
    public long remind_until;
    public int priority;
    public double lat;
    public double lng;
}
