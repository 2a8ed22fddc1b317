package com.norneno.nimbussdk.net.response.entities;

/**
 * An attachment whose only change is its display name.
 */
public class SyncAttachmentRenamedEntity implements AbstractAttachment {
    public String global_id;
    public String display_name;
}
