package com.norneno.nimbussdk.net.response.entities;

import java.util.List;

/**
 * A note as downloaded, with the reminder typed as SyncReminderEntity and attachments as
 * SyncAttachmentEntity.
 */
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
    public SyncReminderEntity reminder;
    public String role;
    public String last_change_by;


    public double location_lat;
    public double location_lng;

    public List<SyncAttachmentEntity> attachements;
    public List<SyncTodoEntity> todo;
    public String text;

    public static class AttachmentsCount{
        public int in_list;
    }
}
