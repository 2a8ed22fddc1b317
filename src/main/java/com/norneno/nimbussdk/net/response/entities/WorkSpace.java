/*
 * A workspace as returned by the service, with its organization, the caller's access and plan
 * limits held in private nested types. Public getters flatten that tree, so callers read limits
 * and usage without touching the nested types. Access is the one nested type exposed; when the
 * service sends none, getAccess substitutes admin access with four privileges. index is transient,
 * so Gson neither reads nor writes it and the caller sets it after loading.
 */
package com.norneno.nimbussdk.net.response.entities;

import com.google.gson.annotations.SerializedName;
import com.norneno.nimbussdk.net.beans.enums.Feature;
import com.norneno.nimbussdk.net.beans.enums.Organization;
import com.norneno.nimbussdk.net.beans.enums.Privilege;
import com.norneno.nimbussdk.net.beans.enums.Role;

import java.io.Serializable;

public class WorkSpace implements Serializable{
    private String globalId;
    private Integer userId;
    private Long createdAt;
    private Long updatedAt;
    private String title;
    private boolean isDefault;
    private Org org;
    private Access access;
    private Integer countMembers;
    private String avatarUrl;
    private String color;
    /**
     * Summed by getFeaturesVal; each entry adds its value once per occurrence.
     */
    private Feature[] features;
    /**
     * Not sent by the service: the position in the service's list, set by the API.
     */
    private transient int index;

    /**
     * Not public, so only this package and subclasses can construct it.
     */
    protected WorkSpace() {
    }

    public String getGlobalId() {
        return globalId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public Access getAccess() {
        // Builds a new DefaultAccess on each call when none was sent, so two calls return
        // different objects.
        return access == null ? new DefaultAccess() : access;
    }

    /**
     * This and the org-based getters below read through org and its user, usage or limits
     * directly, so those parts must be present in the response.
     */
    public String getOrgId() {
        return org.id;
    }

    public String getOrgTitle() {
        return org.title;
    }

    public boolean isSuspended() {
        return org.suspended;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLogoColor() {
        return color;
    }

    /**
     * The sum of the workspace's feature flags, 0 for none.
     */
    public int getFeaturesVal() {
        int val = 0;
        if (features != null) {
            // A feature listed twice is counted twice.
            for (Feature feature : features) {
                val += feature.getVal();
            }
        }
        return val;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Organization getType() {
        return org.type;
    }

    public long getOwnerId(){
        return org.user.getId();
    }

    public String getOwnerEmail(){
        try {
            // Lowercases the email; a missing user or email, or any other failure, yields an empty
            // string.
            return org.user.getEmail().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    public String getOwnerUserName(){
        return org.user.getUserName();
    }

    public long getUsageTrafficCurrent() {
        return org.usage.traffic.current;
    }

    public long getUsageTrafficMax() {
        return org.usage.traffic.max;
    }

    public long getDaysToReset(){
        return org.usage.traffic.daysToReset;
    }

    public long getUsageWorkSpacesCurrent() {
        return org.usage.workspaces.current;
    }

    public long getUsageWorkSpacesMax() {
        return org.usage.workspaces.max;
    }

    /**
     * Whether the plan limits the number of notes; without a limit there is no notes count.
     */
    public boolean isNotesLimited() {
        return org.limits.notesCount != null;
    }

    public long getLimitNotesCount() {
        // Unlimited plans give 0 here, so check isNotesLimited before treating 0 as a limit.
        return org.limits.notesCount == null ? 0 : org.limits.notesCount;
    }

    public long getLimitNoteSize() {
        return org.limits.noteSize;
    }

    public long getLimitTextSize() {
        return org.limits.textSize;
    }

    public long getLimitAttachmentSize() {
        return org.limits.attachmentSize;
    }

    public long getLimitTraffic() {
        return org.limits.traffic;
    }

    public long getLimitWorkspaces() {
        return org.limits.workspaces;
    }

    public long getLimitEncryptionKeysPerWorkspace() {
        return org.limits.encryptionKeysPerWorkspace;
    }

    public long getLimitMembersPerWorkspace() {
        return org.limits.membersPerWorkspace;
    }

    public long getInvitedMembersCount() {
        // An absent count gives 0.
        return countMembers == null ? 0 : countMembers;
    }

    private class Org implements Serializable{
        String id;
        String title;
        /**
         * Gson reads either the isSuspended or the suspended JSON key into this field.
         */
        @SerializedName(value = "isSuspended", alternate = {"suspended"})
        boolean suspended;
        Organization type;
        User user;
        Limits limits;
        Usage usage;
    }

    private class Usage implements Serializable{
        Traffic traffic;
        WorkSpaces workspaces;
    }

    private class Traffic implements Serializable{
        long max;
        long current;
        long daysToReset;
    }

    private class WorkSpaces implements Serializable{
        long max;
        long current;
    }

    private class Limits implements Serializable{
        long noteSize;
        long textSize;
        long attachmentSize;
        long traffic;
        long workspaces;
        long encryptionKeysPerWorkspace;
        long membersPerWorkspace;
        /**
         * Boxed so absence can be told apart: null means there is no notes limit.
         */
        Long notesCount;

    }

    /**
     * The caller's membership in the workspace: member id, role and privileges.
     */
    public class Access implements Serializable{
        Member member;
        Role role;
        Privilege[] privileges;

        public String getCurrentUserMemberId(){
            return member.globalId;
        }

        public String getRoleVal() {
            return role.getVal();
        }

        public int getPrivilegesVal() {
            // Sums privilege values in the same way as getFeaturesVal; for DefaultAccess this is
            // the sum of its four privileges.
            int val = 0;
            for(Privilege privilege : privileges){
                val += privilege.getVal();
            }
            return val;
        }
    }

    private class Member implements Serializable{
        String globalId;
    }

    /**
     * Fallback access: ADMIN role with read, edit, comment and manage-members privileges, and no
     * member set.
     */
    class DefaultAccess extends Access{
        DefaultAccess(){
            role = Role.ADMIN;
            privileges = new Privilege[]{
                    Privilege.CAN_READ, Privilege.CAN_EDIT, Privilege.CAN_COMMENT, Privilege.CAN_MANAGE_MEMBERS
            };
        }
    }

}
