/*
 * A confirmed workspace member whose display fields come from the attached User. The name getters
 * delegate to user, so user must be set before any of them is called. Ordering matches
 * WorkSpaceInvite, which puts every invite ahead of every member.
 */
package com.norneno.nimbussdk.net.response.entities;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.collect.ComparisonChain;
import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember;

import java.io.Serializable;

public class WorkSpaceMember implements Serializable, IWorkSpaceMember {
    /**
     * Returned by getId as the member's id.
     */
    protected  String globalId;
    protected  String orgId;
    protected  String type;
    protected  String workspaceId;
    protected  long addedByUserId;
    protected  long createdAt;
    protected  long updatedAt;
    protected  Role  role;
    private String avatar;
    private boolean isChecked;
    protected User user;

    protected WorkSpaceMember() {
    }

    @Override
    public String getId() {
        return globalId;
    }

    @Override
    public boolean isPendingInvite() {
        // Always false, so compareTo sorts members after invites.
        return false;
    }
    @Override
    public String getAvatar() {
        return avatar;
    }
    @Override
    public String getUserName() {
        // An empty first name yields the email or user name whatever the last name is; otherwise
        // first and last are joined with a space, so first "x" and last "y" give "x y".
        if (TextUtils.isEmpty(getFirstName()) && TextUtils.isEmpty(getLastName()))
            return getEmailOrUserID();

        if(TextUtils.isEmpty(getFirstName()))
            return getEmailOrUserID();

        return getFirstName() + " " + getLastName();
    }

    @Override
    public String getEmailOrUserID() {
        // Falls back to the user name when the email is null or empty.
        if (TextUtils.isEmpty(user.getEmail()))
            return user.getUserName();
        return user.getEmail();
    }
    @Override
    public String getFirstName() {
        return user.getFirstname();
    }
    @Override
    public String getLastName() {
        return user.getLastname();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int compareTo(@NonNull IWorkSpaceMember invite) {
        // A member compares false on the first key, so an invite comes first; between members,
        // role position and then name decide.
        return  ComparisonChain.start()
                .compareTrueFirst(this.isPendingInvite(), invite.isPendingInvite())/*pending in the top*/
                .compare(this.getRole().getComparePos(), invite.getRole().getComparePos())/*compare by role position*/
                .compare(this.getUserName(), invite.getUserName())
                .result();
    }

    @Override
    public String toString() {
        // Same text as getUserName, including its fallbacks.
        return getUserName();
    }
}
