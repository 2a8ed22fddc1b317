package com.norneno.nimbussdk.net.exception;

/**
 * Text recognition of an attachment failed on the service.
 */
public class OsrFailException extends RuntimeException {
}
