package com.norneno.nimbussdk.net.response.entities;

import java.util.List;

public class SyncNoteDownloadEntity implements AbstractNote{
    public String global_id;
    public String parent_id;
    public String root_parent_id;
    public String text_attachment_global_id;
    public String title;
    public String type;
    public StructureNote.AttachmentsCount attachments_count;
    public long index;
    public String url;
    public long date_added;
    public long date_added_user;
    public long date_updated;
    public long date_updated_user;
    public int shared;
    public int favorite;
    public int editnote;
    public int is_encrypted;
    public String text_short;
    public List<String> tags;
    public String color;
    /**
     * Same reminder type as StructureNote, so a downloaded reminder is typed rather than held as
     * Object.
     */
    public SyncReminderEntity reminder;
    public String role;
    public String last_change_by;


    public double location_lat;
    public double location_lng;

    /**
     * Holds SyncAttachmentEntity items, while the update payload holds AbstractAttachment.
     */
    public List<SyncAttachmentEntity> attachements;
    public List<SyncTodoEntity> todo;
    public String text;
    public int text_version;
    public int is_imported;
    public StructureNote.TodoCount todo_count;
    public Preview preview;

    public String getPreviewId() {
        // Null when no preview was sent, as with getPreviewUrl.
        return preview == null ? null : preview.global_id;
    }

    public String getPreviewUrl() {
        return preview == null ? null : preview.url;
    }

    /**
     * Attachments shown in the note's attachment list.
     */
    public int getAttacmentsCount() {
        // Absent counts give 0, so a note sent without counts reads as having none.
        return attachments_count == null ? 0 : attachments_count.in_list;
    }

    /**
     * To-do items not checked yet.
     */
    public int getActiveTodoCount() {
        // Only unchecked is read: 2 checked and 3 unchecked return 3.
        return todo_count == null ? 0 : todo_count.unchecked;
    }

    public static class AttachmentsCount{
        public int in_list;
    }

    /**
     * The attachment shown as the note's preview image.
     */
    public static class Preview {
        public String global_id;
        public String url;
    }
}
