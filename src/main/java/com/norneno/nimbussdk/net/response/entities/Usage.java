package com.norneno.nimbussdk.net.response.entities;

/**
 * Traffic used in the current period and the period's maximum, in bytes.
 */
public class Usage {
    public long current;
    public long max;
}
