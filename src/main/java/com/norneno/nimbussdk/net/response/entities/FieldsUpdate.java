package com.norneno.nimbussdk.net.response.entities;

/**
 * When each field of a note last changed on the service. A field the service gave no time for is
 * null.
 */
public class FieldsUpdate {
    public Item parent_id;
    public Item root_parent_id;
    public Item preview;
    public Item type;
    public Item role;
    public Item title;
    public Item url;
    public Item location_lat;
    public Item location_lng;
    public Item shared;
    public Item favorite;
    public Item editnote;
    public Item is_encrypted;
    public Item color;
    public Item text_short;
    public Item tags;
    public Item attachmentsInListCount;
    public Item todo;
    public Item text;
    public Item reminder;
    public Item attachments;

    /**
     * The newest time of all fields, 0 when there is none. A V1 note keeps its text in the note
     * itself, so there the text time counts as well; a later note keeps it in an attachment,
     * whose time comes with the attachments.
     */
    public long getMaxUpdateTime(boolean isV1Note) {
        long result = 0;
        for (Item item : new Item[]{parent_id, root_parent_id, preview, type, role, title, url, location_lat,
                location_lng, shared, favorite, editnote, is_encrypted, color, text_short, tags,
                attachmentsInListCount, todo, reminder, attachments, isV1Note ? text : null}) {
            if (item != null && item.updateTime != null) {
                result = Math.max(result, item.updateTime);
            }
        }
        return result;
    }

    public static class Item {
        private Long updateTime;

        public Long getUpdateTime() {
            return updateTime;
        }
    }
}
