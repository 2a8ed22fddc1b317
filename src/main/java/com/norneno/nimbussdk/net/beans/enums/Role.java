/*
 * Three member roles, each with an ordering key, a string form matching its JSON name, and a fixed
 * privilege set. Each role's set contains the one listed before it, with admin adding member
 * management. None of the three holds an encryption privilege.
 */
package com.norneno.nimbussdk.net.beans.enums;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum Role {
    @SerializedName("reader")
    READER(0x04, "reader",
            new Privilege[]{
                    Privilege.CAN_READ,
                    Privilege.CAN_COMMENT}),
    @SerializedName("editor")
    EDITOR(0x02, "editor",
            new Privilege[]{
                    Privilege.CAN_READ,
                    Privilege.CAN_COMMENT,
                    Privilege.CAN_EDIT
            }),
    @SerializedName("admin")
    ADMIN(0x01, "admin",
            new Privilege[]{
                    Privilege.CAN_READ,
                    Privilege.CAN_COMMENT,
                    Privilege.CAN_EDIT,
                    Privilege.CAN_MANAGE_MEMBERS
            });

    private String val;
    private Privilege[] privileges;
    /**
     * Ordering key: the role with more privileges has the smaller value (ADMIN 1, EDITOR 2, READER
     * 4), so an ascending sort by it puts admins first.
     */
    private int comparePos;

    Role(int comparePos, String val, Privilege[] privileges) {
        this.val = val;
        this.privileges = privileges;
        this.comparePos = comparePos;
    }

    public String getVal() {
        return val;
    }

    public int getComparePos() {
        return comparePos;
    }

    public static Role getRole(String role) {
        // Unknown strings fall through to READER, the role with the fewest privileges. A null role
        // throws NullPointerException.
        switch (role) {
            case "admin":
                return ADMIN;
            case "editor":
                return EDITOR;
            case "reader":
            default:
                return READER;
        }
    }

    /**
     * Builds a fresh HashSet on each call, so callers can modify the result without touching the
     * role's array. Iteration order is not preserved.
     */
    public Set<Privilege> getPrivileges() {
        HashSet<Privilege> result = new HashSet<>();
        result.addAll(Arrays.asList(privileges));
        return result;
    }
}
