package com.norneno.nimbussdk.net.response.entities;

/**
 * A backup of the notes the service keeps.
 */
public class Backup {
    public String global_id;
    public long date_added;
}
