/*
 * Reminder data; boxed date, interval and coordinates stay null when absent, unlike remind_until
 * and priority, which default to 0.
 */
package com.norneno.nimbussdk.net.response.entities;

public class SyncReminderEntity implements AbstractReminder{
    public Long date;
    public Long interval;
    public String phone;
    public long remind_until;
    public int priority;
    public Double lat;
    public Double lng;
}
