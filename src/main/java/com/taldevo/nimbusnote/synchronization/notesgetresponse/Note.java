/*
 * Read-only model of one entry of the notes array. Gson fills it by matching JSON keys to these
 * private field names. The getters return the fields as stored, arrays included, and there are no
 * setters.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class Note {

    private String global_id;
    private String parent_id;
    /**
     * Kept as a String, although the sample sends index as a number such as 0.
     */
    private String index;
    /**
     * In the sample, type is "folder" or "note", so this one model covers both kinds of entry.
     */
    private String type;
    private String title;
    private String text;

    private String location_lat;
    private String location_lng;

    private String role;

    // dates
    private String date_added_user;
    private String date_updated_user;

    // tags
    private String[] tags;

    // todo
    private Todo[] todo;

    // attachement
    private Attachement[] attachements;

    // url
    private String url;

    // reminder
    private Reminder reminder;

    /**
     * Null when the entry has no attachements key, as for folder1 and "two" in the sample.
     */
    public Attachement[] getAttachements() {
        return this.attachements;
    }

    public Todo[] getTodo() {
        return this.todo;
    }

    public String[] getTags() {
        return this.tags;
    }

    public String getGlobal_id() {
        return this.global_id;
    }

    public String getParent_id() {
        return this.parent_id;
    }

    public String getIndex() {
        return this.index;
    }

    public String getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public String getText() {
        return this.text;
    }

    public String getLocation_lat() {
        return this.location_lat;
    }

    public String getLocation_lng() {
        return this.location_lng;
    }

    public String getRole() {
        return this.role;
    }

    public String getDate_added_user() {
        return this.date_added_user;
    }

    public String getDate_updated_user() {
        return this.date_updated_user;
    }

    public String getUrl() {
        return url;
    }

    public Reminder getReminder() {
        return reminder;
    }
}
