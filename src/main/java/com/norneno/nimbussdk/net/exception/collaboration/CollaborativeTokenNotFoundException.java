package com.norneno.nimbussdk.net.exception.collaboration;

/**
 * The service has no token for editing this note together with others.
 */
public class CollaborativeTokenNotFoundException extends RuntimeException {
}
