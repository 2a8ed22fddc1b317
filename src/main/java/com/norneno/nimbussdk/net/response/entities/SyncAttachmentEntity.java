package com.norneno.nimbussdk.net.response.entities;

/**
 * An attachment of a note, as the service lists it and as a note update sends it. A new file goes
 * up first (files:preupload) and is then named by tempname; a stored one is named by file_uuid
 * and downloaded from location.
 */
public class SyncAttachmentEntity implements AbstractAttachment {
    public String global_id;
    public String display_name;
    public String type;
    public String type_extra;
    public String role;
    public String mime;
    public String location;
    public String file_uuid;
    public String tempname;
    public long size;
    public long date_added;
    public long date_updated;
    /**
     * 1 when the attachment is shown in the note's attachment list, 0 when it is in the text.
     */
    public int in_list;
    public int is_encrypted;
}
