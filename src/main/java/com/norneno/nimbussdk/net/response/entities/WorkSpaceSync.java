package com.norneno.nimbussdk.net.response.entities;

import com.norneno.nimbussdk.net.beans.enums.WorkSpaceReason;

/**
 * A workspace that changed on the service since the device's last sync, and why.
 */
public class WorkSpaceSync {
    private String globalId;
    private WorkSpaceReason reason;
    private long updatedAt;

    public String getID() {
        return globalId;
    }

    public WorkSpaceReason getReason() {
        return reason;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
