package com.norneno.nimbussdk.net.response.entities.interfaces;

/**
 * A member that can be checked in a list of members to choose from.
 */
public interface IEditableMember extends IMember {

    boolean isChecked();

    void setChecked(boolean checked);
}
