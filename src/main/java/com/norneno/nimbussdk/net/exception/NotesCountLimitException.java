package com.norneno.nimbussdk.net.exception;

/**
 * The service refused a note update because the workspace holds as many notes as its plan allows.
 */
public class NotesCountLimitException extends RuntimeException {
}
