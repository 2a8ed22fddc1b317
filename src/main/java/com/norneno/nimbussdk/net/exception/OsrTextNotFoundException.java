package com.norneno.nimbussdk.net.exception;

/**
 * Text recognition of an attachment found no text.
 */
public class OsrTextNotFoundException extends RuntimeException {
}
