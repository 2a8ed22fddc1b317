/*
 * Defines seven privilege flags, each a distinct power of two, and decodes a summed privilege
 * value back into the list of flags it contains.
 */
package com.norneno.nimbussdk.net.beans.enums;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Privileges are bit flags; a privilege set is the sum of their values.
 * */
public enum Privilege {
    @SerializedName("canRead")
    CAN_READ(1),
    @SerializedName("canComment")
    CAN_COMMENT(2),
    @SerializedName("canEdit")
    CAN_EDIT(4),
    @SerializedName("canManageMembers")
    CAN_MANAGE_MEMBERS(8),
    @SerializedName("canAccessEncryptedNotes")
    CAN_ACCESS_ENCRYPTED_NOTES(16),
    @SerializedName("canEncryptNotes")
    CAN_ENCRYPT_NOTES(32),
    @SerializedName("canManageEncryptionKeys")
    CAN_MANAGE_ENCRYPTION_KEYS(64);

    private int val;

    Privilege(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * Greedy decode that walks the flags from largest to smallest and takes each one that still
     * fits in the remainder. For 21: 64, 32 skip; 16 taken, leaving 5; 8 skip; 4 taken, leaving 1;
     * 2 skip; 1 taken. Zero or a negative value gives an empty list. Values of 128 or more are not
     * rejected; 128 yields all seven.
     */
    public static List<Privilege> gePrivileges(int val) {
        List<Privilege> result = new ArrayList<>();

        for (Privilege p : new Privilege[]{
                CAN_MANAGE_ENCRYPTION_KEYS,
                CAN_ENCRYPT_NOTES,
                CAN_ACCESS_ENCRYPTED_NOTES,
                CAN_MANAGE_MEMBERS,
                CAN_EDIT,
                CAN_COMMENT,
                CAN_READ
        }) {
            if (val >= p.getVal()) {
                result.add(p);
                val -= p.getVal();
            }
        }


        // The loop adds flags largest first, so this sort restores ascending order; 21 becomes
        // CAN_READ, CAN_EDIT, CAN_ACCESS_ENCRYPTED_NOTES. The subtraction comparator cannot
        // overflow with these small values.
        Collections.sort(result, (privilege, t1) -> privilege.getVal() - t1.getVal());

        return result;
    }
}
