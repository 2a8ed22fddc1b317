package com.norneno.nimbussdk.net.response.entities;

/**
 * One to-do item of a note.
 */
public class SyncTodoEntity {
    public String global_id;
    public String label;
    public boolean checked;
    public long date;
}
