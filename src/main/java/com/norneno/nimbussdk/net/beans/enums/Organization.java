/*
 * Maps the organization type between its string form and the enum: Gson uses the SerializedName
 * values, and getOrganization uses the switch below.
 */
package com.norneno.nimbussdk.net.beans.enums;

import com.google.gson.annotations.SerializedName;

public enum Organization {
    @SerializedName("private")
    PRIVATE("private"),
    @SerializedName("business")
    BUSINESS("business");

    private String val;

    Organization(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }

    public static Organization getOrganization(String val) {
        // Any string other than "business" falls back to PRIVATE. A null val throws
        // NullPointerException, as a switch on a String does.
        switch (val) {
            case "business":
                return BUSINESS;
            case "private":
                return PRIVATE;
            default:
                return PRIVATE;
        }
    }

}
