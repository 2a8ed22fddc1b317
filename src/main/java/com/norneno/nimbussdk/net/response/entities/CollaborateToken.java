package com.norneno.nimbussdk.net.response.entities;

/**
 * A token for editing a note together with others.
 */
public class CollaborateToken {
    private String token;
    private long expires;

    public String getToken() {
        return token;
    }

    public long getExpires() {
        return expires;
    }
}
