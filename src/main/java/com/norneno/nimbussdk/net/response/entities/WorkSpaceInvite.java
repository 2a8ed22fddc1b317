/*
 * A pending invitation shown in a workspace member list alongside WorkSpaceMember through
 * IWorkSpaceMember. It always reports itself as pending, has no member id, and falls back to the
 * email wherever a user name is missing. Sorting uses the same three keys as WorkSpaceMember, so
 * invites and members can be ordered in one list.
 */
package com.norneno.nimbussdk.net.response.entities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.collect.ComparisonChain;
import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember;

import java.io.Serializable;

public class WorkSpaceInvite implements IWorkSpaceMember, Serializable {
    private String email;
    private String avatar;
    private String workspaceId;
    /**
     * Invite number, read through getInviteID because getId throws.
     */
    private int id;
    private String userName;
    private int addedByUserId;
    private long createdAt;
    private long updatedAt;
    private Role role;
    private boolean used;
    private boolean isChecked;

    public int getInviteID(){
        return id;
    }

    @Override
    public String getId() {
        // Throws on every call; callers must check isPendingInvite first and use getInviteID
        // instead.
        throw new RuntimeException("WorkSpaceInvite don't have ID");
    }

    @Override
    public boolean isPendingInvite() {
        return true;
    }

    @Nullable
    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getUserName() {
        // A null or empty user name gives the email, so the list shows the address instead.
        if (TextUtils.isEmpty(userName))
            return email;

        return userName;
    }

    @Override
    public String getEmailOrUserID() {
        return email;
    }

    @Override
    public String getFirstName() {
        // Invites carry no first or last name, so both are empty.
        return "";
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public Role getRole() {
        return role;
    }

    @Override
    public void setRole(Role role) {
        this.role = role;
    }

    @Override
    public int compareTo(@NonNull IWorkSpaceMember invite) {
        // Pending first, then role compare position, then user name; both roles must be non-null.
        return  ComparisonChain.start()
                .compareTrueFirst(this.isPendingInvite(), invite.isPendingInvite())/*pending in the top*/
                .compare(this.getRole().getComparePos(), invite.getRole().getComparePos())/*compare by role position*/
                .compare(this.getUserName(), invite.getUserName())
                .result();
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isInviteUsed() {
        return used;
    }

    /**
     * Returns this so the call can be chained.
     */
    public WorkSpaceInvite setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    @Override
    public String toString() {
        String userName = getUserName();
        if (TextUtils.isEmpty(userName))
            return getEmailOrUserID();

        return userName;
    }
}
