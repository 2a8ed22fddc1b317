/*
 * Read-only view of a workspace for code that shows or checks workspaces. It covers identity
 * (local and global ids), ownership and type, usage-against-limit figures for traffic, members,
 * notes and sizes, and permission checks. Implementations also define a natural ordering through
 * Comparable.
 */
package co.lorretia.nimbusnote.db.table;

import com.norneno.nimbussdk.net.beans.enums.Organization;

import io.reactivex.Single;

/**
 * Sorting workspaces uses each implementation's compareTo; this interface fixes no order itself.
 */
public interface IWorkSpace extends Comparable<IWorkSpace>{

    String getLocalId();

    String getGlobalId();

    long getLastUpdateTime();

    boolean isUserWorkSpace();

    boolean isCurrent();

    Organization getType();

    String getOwnerName();

    String getOwnerEmail();

    String getTitle();

    boolean isPrivate();

    boolean isDefault();

    long getLimitTraffic();

    long getUsageTraffic();

    long getUsageMembersInvites();

    long getLimitWorkspaces();

    long getUsageWorkSpacesCurrent();

    long getLimitMembersPerWorkspace();

    long getLimitAttachmentSize();

    long getLimitNoteSize();

    long getLimitTextSize();

    long getLimitEncryptionKeysPerWorkspace();

    boolean canAddNewWorkSpace();

    boolean canManageMembers();

    boolean canInviteMembers();

    boolean canEdit();

    boolean canComment();

    boolean canTransfer();

    boolean canManageTrash();

    boolean canRemove();

    long getDaysToTrafficReset();

    String getDescTitle();

    String getAvatarUrl();

    String getLogoColor();

    /**
     * A boxed Integer, so unlike the primitive getters it can be null; callers should check it
     * before unboxing.
     */
    Integer getLogoColorInt();

    boolean isSuspended();

    long getLimitNotesCount();

    boolean isNotesLimited();

    boolean canUseOCR();

    boolean canUseBCR();

    boolean useDefLogoTextColor();

    boolean canCreateNewNote();

    /** The address that notes shared into this workspace are e-mailed to. */
    Single<String> getSharedEmail();

    /** The local-only workspace of the offline account. */
    boolean isOffline();

    /** The organization the workspace belongs to; null when it belongs to none known here. */
    IOrganization getOrganization();
}
