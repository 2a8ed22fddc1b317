package com.norneno.nimbussdk.net.response.entities;

import android.text.TextUtils;

import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.response.entities.interfaces.IEditableMember;

import java.io.Serializable;

/**
 * A person who is not (yet) in the workspace: a contact of the device or an address typed in. New
 * invites get the reader role unless another is chosen.
 */
public class Member implements IEditableMember, Serializable {
    private String avatar;
    private String userName;
    private String email;
    private Role role = Role.READER;
    private boolean isChecked;

    public Member(String avatar, String userName, String email) {
        this.avatar = avatar;
        this.userName = userName;
        this.email = email;
    }

    /**
     * Not a member of a workspace yet, so it is known by its email.
     */
    @Override
    public String getId() {
        return email;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getUserName() {
        return TextUtils.isEmpty(userName) ? email : userName;
    }

    @Override
    public String getEmailOrUserID() {
        return email;
    }

    @Override
    public String getFirstName() {
        return userName;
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
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        return getUserName();
    }
}
