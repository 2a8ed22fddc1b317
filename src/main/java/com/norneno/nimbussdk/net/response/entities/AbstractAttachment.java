package com.norneno.nimbussdk.net.response.entities;

/**
 * Marker type of the attachment entries a note update carries (new, changed or renamed
 * attachments). It declares no members.
 */
public interface AbstractAttachment {
}
