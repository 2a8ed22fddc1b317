package com.norneno.nimbussdk.net.beans.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Why the sync state lists a workspace.
 */
public enum WorkSpaceReason {
    @SerializedName("updated")
    UPDATED,
    @SerializedName("deleted")
    DELETED
}
