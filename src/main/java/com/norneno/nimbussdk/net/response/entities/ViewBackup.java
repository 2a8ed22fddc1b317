package com.norneno.nimbussdk.net.response.entities;

/**
 * A note as it is in a backup.
 */
public class ViewBackup {
    public String global_id;
    public String title;
}
