/*
 * Note entry as listed in a structure response, with counts, reminder, tags and location; its
 * nested count types are reused by SyncNoteDownloadEntity.
 */
package com.norneno.nimbussdk.net.response.entities;

import java.util.ArrayList;

public class StructureNote {

    public String global_id;
    public String parent_id;
    public String title;
    public String type;
    public AttachmentsCount attachments_count;
    public long index;
    public String url;
    public long date_added;
    public long date_added_user;
    public long date_updated;
    public long date_updated_user;
    public int shared;
    public int is_completed;
    public int favorite;
    public int editnote;
    public int is_encrypted;
    public String text_short;
    public String root_parent_id;
    public ArrayList<String> tags;
    public String color;
    public SyncReminderEntity reminder;
    public String role;

    public double location_lat;
    public double location_lng;

    public TodoCount todo_count;

    @Override
    public String toString() {
        return "StructureNote{" +
                "title='" + title + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Checked and unchecked to-do counts; SyncNoteDownloadEntity reads unchecked as its active
     * count.
     */
    public static class TodoCount{
        public int checked;
        public int unchecked;
    }
    /**
     * Holds only the number of attachments shown in the list.
     */
    public static class AttachmentsCount{
        public int in_list;
    }
}
