package com.norneno.nimbussdk.net.response.entities;

/**
 * The account's plan limits, in bytes.
 */
public class Limits {
    public long noteSize;
    public long textSize;
    public long attachmentSize;
    public long traffic;
}
