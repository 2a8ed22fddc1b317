/*
 * Parses the link shortener's answer into a status and the short link. Gson maps "ok" and "error"
 * to the two Status constants.
 */
package com.norneno.nimbussdk.net.response.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the link shortener.
 */
public class ShortUrl {
    private Status status;
    private String short_url;

    public Status getStatus() {
        return status;
    }

    public String getShort_url() {
        return short_url;
    }

    public enum Status {
        @SerializedName("ok")
        OK,
        @SerializedName("error")
        ERROR
    }
}
