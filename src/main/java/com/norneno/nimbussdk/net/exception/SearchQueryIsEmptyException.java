package com.norneno.nimbussdk.net.exception;

/**
 * A search was started with no query.
 */
public class SearchQueryIsEmptyException extends RuntimeException {
}
