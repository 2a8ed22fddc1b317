package com.norneno.nimbussdk.net.exception;

/**
 * The service refused a note update because one of its attachments is larger than the limit.
 */
public class AttachmentSizeLimitException extends RuntimeException {
}
