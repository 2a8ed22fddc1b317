package com.norneno.nimbussdk.net.response.entities;

/**
 * A workspace the device has, with the time of its last sync, as the sync state request sends it.
 */
public class WorkSpaceState {
    private String globalId;
    private long updatedAt;

    public WorkSpaceState(String globalId, long updatedAt) {
        this.globalId = globalId;
        this.updatedAt = updatedAt;
    }
}
