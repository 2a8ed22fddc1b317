package com.norneno.nimbussdk.net.response.entities.interfaces;

import com.norneno.nimbussdk.net.beans.enums.Role;

/**
 * Someone who is or may be invited to a workspace: a workspace member, a pending invite or a
 * contact of the device.
 */
public interface IMember {

    String getId();

    String getAvatar();

    void setAvatar(String avatar);

    String getUserName();

    /**
     * The email, or the user name when there is no email. Members are told apart by it.
     */
    String getEmailOrUserID();

    String getFirstName();

    String getLastName();

    Role getRole();

    void setRole(Role role);
}
