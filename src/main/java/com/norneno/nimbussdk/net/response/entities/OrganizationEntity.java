/*
 * Describes one organization as Gson parses it. Two fields accept either of two key names, and
 * index is kept apart from the parsed data so the API can number organizations in list order.
 */
package com.norneno.nimbussdk.net.response.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An organization the user's workspaces belong to.
 */
public class OrganizationEntity {
    /**
     * Gson fills this from the key "globalId" or the key "id".
     */
    @SerializedName(value = "globalId", alternate = {"id"})
    private String globalId;
    private String title;
    private String type;
    private String description;
    /**
     * Accepts "isSuspended" or "suspended", and stays false when neither key is present.
     */
    @SerializedName(value = "isSuspended", alternate = {"suspended"})
    private boolean suspended;
    private String smallLogoUrl;
    private String bigLogoUrl;
    private String role;
    /**
     * Not sent by the service: the position in the service's list, set by the API.
     */
    private transient long index;

    public String getGlobalId() {
        return globalId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public String getSmallLogoUrl() {
        return smallLogoUrl;
    }

    public String getBigLogoUrl() {
        return bigLogoUrl;
    }

    public String getRole() {
        return role;
    }

    public long getIndex() {
        return index;
    }

    /**
     * The field is transient, so Gson skips it and it reads 0 until this is called.
     */
    public void setIndex(long index) {
        this.index = index;
    }
}
