package com.norneno.nimbussdk.net.response.entities.interfaces;

/**
 * A member of a workspace, or a pending invite to it. Lists of them sort pending invites first,
 * then by role, then by name.
 */
public interface IWorkSpaceMember extends IEditableMember, Comparable<IWorkSpaceMember> {

    boolean isPendingInvite();
}
