package com.norneno.nimbussdk.net.exception;

/**
 * The action is not available on this device type.
 */
public class ChromeOSLimitException extends RuntimeException {
}
