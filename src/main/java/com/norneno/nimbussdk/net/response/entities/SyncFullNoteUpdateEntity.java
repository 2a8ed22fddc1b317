package com.norneno.nimbussdk.net.response.entities;

import java.util.ArrayList;
import java.util.List;

public class SyncFullNoteUpdateEntity implements AbstractNote {
    public String global_id;
    public String parent_id;
    public String root_parent_id;
    public String title;
    public String type;
    public long index;
    public String url;
    public long date_added_user;
    public long date_updated_user;
    public int favorite;
    public int editnote;
    public int is_encrypted;
    public String text_short;
    public List<String> tags;
    public String color;
    /**
     * Typed Object so it can hold either a reminder entity or Boolean false.
     */
    public Object reminder;
    public String role;

    public List<AbstractAttachment> attachements;
    public List<SyncTodoEntity> todo;
    public String text;
    public String last_change_by;

    public String text_attachment_global_id;

    public double location_lat;
    public double location_lng;

    /**
     * transient, so both Gson and Java serialization skip it and it stays local.
     */
    public transient String workSpaceId;


    public void setReminder(Object reminder) {
        // A null argument is stored as Boolean false, so after this call the field is never null.
        if (reminder != null) {
            this.reminder = reminder;
        } else {
            this.reminder = new Boolean(false);
        }
    }

    public void setTodo(List<SyncTodoEntity> todo) {
        this.todo = todo;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setAttachments(List<AbstractAttachment> attachments) {
        // Appends rather than replaces: calls with 2 and then 3 items leave 5; null or empty input
        // changes nothing and creates no list.
        if (attachments != null && attachments.size() > 0) {
            if (this.attachements == null) {
                attachements = new ArrayList<>();
            }
            attachements.addAll(attachments);
        }
    }
}
