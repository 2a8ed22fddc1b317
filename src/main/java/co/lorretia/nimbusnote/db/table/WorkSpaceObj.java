/*
 * Stores a workspace record in Realm and answers display, permission and quota questions about it
 * for the rest of the app. entityToDao copies a server WorkSpace entity into a new object, and
 * getOfflineWorkSpace builds a local placeholder whose id is the "offline" sentinel. Many checks
 * build on isUserWorkSpace, which compares the signed-in account's email with the owner email;
 * isDefault, getLocalId, getDescTitle and most can* methods depend on it. Role, privileges,
 * features and type are kept as raw strings or ints and decoded through SDK enums on every call.
 */
package co.lorretia.nimbusnote.db.table;

import android.graphics.Color;
import android.text.TextUtils;

import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.beans.enums.Feature;
import com.norneno.nimbussdk.net.beans.enums.Organization;
import com.norneno.nimbussdk.net.beans.enums.Privilege;
import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.response.entities.WorkSpace;

import io.reactivex.Single;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

@RealmClass
public class WorkSpaceObj extends RealmObject implements IWorkSpace {

    /**
     * Primary key, holding either the server id or the "offline" sentinel; getGlobalId turns the
     * sentinel into "".
     */
    @PrimaryKey
    public String globalId;
    public String uniqueUserName;
    public Integer userId;
    public Long createdAt;
    public Long updatedAt;
    public String title;
    public String avatarUrl;
    public String logoColor;
    public boolean isDefault;
    public String accessRole;
    /**
     * Packed privilege value that getPrivileges decodes; the offline placeholder builds it by
     * adding privilege values together.
     */
    public int accessPrivileges;
    /**
     * Packed feature value that getFeatures decodes for the OCR and BCR checks.
     */
    public int features;
    public String orgId;
    public String orgTitle;
    /**
     * Raw organization type string, decoded by getType through Organization.getOrganization.
     */
    public String type;
    public boolean orgSuspend;
    public long ownerId;
    public String ownerEmail;
    public String ownerUserName;
    public long usageTrafficCurrent;
    public long usageWorkSpacesCurrent;
    public long usageMembersInvites;
    public long limitNotesCount;
    public long limitNoteSize;
    public long limitTextSize;
    public long daysToReset;
    public long limitAttachmentSize;
    public long limitTraffic;
    public long limitWorkspaces;
    public long limitEncryptionKeysPerWorkspace;
    public long limitMembersPerWorkspace;
    public boolean isNotesLimited;

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public WorkSpaceObj(){}

    @Override
    public String toString() {
        // Adapters that print the object show its title.
        return getTitle();
    }

    private Set<Privilege> getPrivileges(){
        // Builds a new set from the packed int on every call, so repeated permission checks decode
        // it again each time.
        return new HashSet<>(Privilege.gePrivileges(accessPrivileges));
    }

    private Set<Feature> getFeatures(){
        return new HashSet<>(Feature.geFeatures(features));
    }

    public Role getRole(){
        return Role.getRole(accessRole);
    }

    @Override
    public String getDescTitle() {
        StringBuilder stringBuilder = new StringBuilder();
        // getOwnerEmail returns "" when no email is stored, so this value is never null.
        String userEmail = getOwnerEmail().toLowerCase();

        // Only non-private workspaces show their organization title.
        if(!isPrivate() && !TextUtils.isEmpty(orgTitle)){
            stringBuilder.append(orgTitle);
        }

        // This fallback runs only when no organization title was added. An owned workspace with 0
        // invites shows the "your workspace" string, with 3 invites it shows the members plural
        // for 3, and a workspace owned by someone else shows the owner's email.
        if(TextUtils.isEmpty(stringBuilder.toString())){
            if(isUserWorkSpace()){
                // Narrows the long invite count to int because getQuantityString takes an int.
                int count = (int)getUsageMembersInvites();

                if(count == 0) {
                    stringBuilder.append(App.getGlobalAppContext().getString(R.string.your_workspace));
                }else{
                    stringBuilder.append(App.getGlobalAppContext().getResources()
                        .getQuantityString(R.plurals.members_count, count, count));
                }
            }else{
                stringBuilder.append(userEmail);
            }
        }

        return stringBuilder.toString();
    }

    public String realmGet$globalId() {
        return globalId;
    }

    public void realmSet$globalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public String getGlobalId(){
        // Turns the offline sentinel into "", so callers that use the id as a storage or API key
        // never see "offline".
        return globalId.equals("offline")? "" : globalId;
    }

    @Override
    public String getLocalId(){
        // The default workspace and the offline placeholder both give "" here, the first through
        // isDefault and the second through getGlobalId. Every other workspace gives its global id.
        return isDefault() ? "" : getGlobalId();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getLogoColor() {
        return logoColor;
    }

    @Nullable
    @Override
    public Integer getLogoColorInt(){
        // Colors are stored without "#". An empty value or "C8C8C8" means no color, "FF0000"
        // parses to red, "FFFFFF" becomes null because it equals white, and text that fails to
        // parse also gives null.
        if(TextUtils.isEmpty(getLogoColor()) || getLogoColor().equals("C8C8C8"))
            return null;
        try {
            int col = Color.parseColor("#" + getLogoColor());
            return (col != Color.WHITE ? col : null);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public String getOwnerEmail() {
        // Lowercases the email so comparisons ignore case, and returns "" for null or empty so
        // callers need no null check.
        return TextUtils.isEmpty(ownerEmail) ? "" : ownerEmail.toLowerCase();
    }

    @Override
    public String getOwnerName() {
        return TextUtils.isEmpty(ownerUserName) ? "" : ownerUserName;
    }

    @Override
    public boolean isUserWorkSpace(){
        try {
            // Any exception, such as no signed-in email, gives false, which also turns off
            // ownership-based permissions.
            return NimbusSDK.getAccountManager().getUserEmail().toLowerCase().equals(getOwnerEmail().toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public long getLastUpdateTime() {
        return updatedAt;
    }

    @Override
    public boolean isPrivate(){
        return getType().equals(Organization.PRIVATE);
    }

    @Override
    public boolean isCurrent(){
        String homeId = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
        // With no current workspace id stored, the default workspace counts as current.
        if(TextUtils.isEmpty(homeId) && isDefault())
            return true;
        return getGlobalId().equals(homeId);
    }

    @Override
    public boolean isDefault() {
        // The stored flag alone is not enough: the workspace must also belong to the signed-in
        // user and be private. canTransfer and canRemove read the raw field instead.
        return isDefault && isUserWorkSpace() && isPrivate();
    }

    @Override
    public boolean isSuspended(){
        return orgSuspend;
    }

    @Override
    public boolean canEdit(){
        if(isUserWorkSpace())
            return true;
        // Edit access is granted by any privilege whose value is at least CAN_EDIT's, so a higher
        // privilege also allows editing.
        for(Privilege privilege : getPrivileges()){
            if(privilege.getVal() >= Privilege.CAN_EDIT.getVal()){
                return true;
            }
        }
        return false;
    }

    @Override
    public Organization getType() {
        return Organization.getOrganization(type);
    }

    @Override
    public long getUsageTraffic() {
        return usageTrafficCurrent;
    }

    @Override
    public long getUsageWorkSpacesCurrent() {
        return usageWorkSpacesCurrent;
    }

    @Override
    public long getLimitNotesCount() {
        return limitNotesCount;
    }

    @Override
    public long getLimitNoteSize() {
        return limitNoteSize;
    }

    @Override
    public long getLimitTextSize() {
        return limitTextSize;
    }

    @Override
    public long getLimitAttachmentSize() {
        return limitAttachmentSize;
    }

    @Override
    public long getLimitTraffic() {
        return limitTraffic;
    }

    @Override
    public long getLimitWorkspaces() {
        return limitWorkspaces;
    }

    @Override
    public long getDaysToTrafficReset() {
        return daysToReset;
    }

    @Override
    public long getLimitEncryptionKeysPerWorkspace() {
        return limitEncryptionKeysPerWorkspace;
    }

    @Override
    public long getLimitMembersPerWorkspace() {
        return limitMembersPerWorkspace;
    }

    @Override
    public long getUsageMembersInvites() {
        return usageMembersInvites;
    }

    @Override
    public boolean isNotesLimited() {
        return isNotesLimited;
    }

    @Override
    public boolean canComment(){
        // Unlike canEdit, this tests for the exact CAN_COMMENT privilege, not a value threshold.
        return isUserWorkSpace() || getPrivileges().contains(Privilege.CAN_COMMENT);
    }

    @Override
    public boolean canAddNewWorkSpace() {
        // Strictly less than the limit. The offline placeholder has usage 1 and limit 1, so it
        // cannot add a workspace.
        return getUsageWorkSpacesCurrent() < getLimitWorkspaces();
    }

    @Override
    public boolean canInviteMembers() {
        return isUserWorkSpace() || getRole().equals(Role.ADMIN);
    }

    @Override
    public boolean canTransfer(){
        // Reads the stored isDefault field, not isDefault(), so a flagged workspace cannot be
        // transferred even when the other default conditions fail.
        return !isDefault && isUserWorkSpace();
    }

    @Override
    public boolean canManageMembers(){
        return isUserWorkSpace() || getRole().equals(Role.ADMIN);
    }

    @Override
    public boolean canManageTrash(){
        return isUserWorkSpace() || getRole().equals(Role.ADMIN);
    }

    @Override
    public boolean canRemove(){
        return !isDefault && isUserWorkSpace();
    }

    @Override
    public boolean canUseOCR() {
        return getFeatures().contains(Feature.OCR);
    }

    @Override
    public boolean canUseBCR() {
        return getFeatures().contains(Feature.BCR);
    }

    @Override
    public boolean useDefLogoTextColor(){
        return false;
    }

    @Override
    public boolean canCreateNewNote() {
        // Counts notes in the local store keyed by getLocalId, and runs even when notes are not
        // limited. With a limit of 50 and 50 stored notes, a limited workspace refuses a new note.
        long totalCount = DaoProvider.getNoteObjDao(getLocalId()).getTotalNotesCount();
        return !isNotesLimited() || (totalCount < getLimitNotesCount());
    }

    @Override
    public Single<String> getSharedEmail() {
        // Uses the share email cached by the account manager when there is one; otherwise it asks
        // the API and turns any error into an empty string, so the Single does not fail.
        String email = NimbusSDK.getAccountManager().getEmailForShareNotes(getGlobalId());
        return TextUtils.isEmpty(email)
                ? NimbusSDK.getApi().getSharedEmail(getGlobalId()).onErrorReturn(inner -> "")
                : Single.just(email);
    }

    /**
     * Returns a new object that Realm does not manage yet; the caller must copy it into Realm to
     * store it.
     */
    public static WorkSpaceObj entityToDao(WorkSpace workSpace, String uniqueUserName){
        WorkSpaceObj workSpaceObj = new WorkSpaceObj();
        workSpaceObj.uniqueUserName = uniqueUserName;
        workSpaceObj.globalId = workSpace.getGlobalId();
        workSpaceObj.userId = workSpace.getUserId();
        workSpaceObj.createdAt = workSpace.getCreatedAt();
        workSpaceObj.title = workSpace.getTitle();
        workSpaceObj.avatarUrl = workSpace.getAvatarUrl();
        workSpaceObj.logoColor = workSpace.getLogoColor();
        workSpaceObj.isDefault = workSpace.isDefault();
        workSpaceObj.accessRole = workSpace.getAccess().getRoleVal();
        workSpaceObj.accessPrivileges = workSpace.getAccess().getPrivilegesVal();
        workSpaceObj.features = workSpace.getFeaturesVal();
        workSpaceObj.type = workSpace.getType().getVal();
        workSpaceObj.orgId = workSpace.getOrgId();
        workSpaceObj.orgTitle = workSpace.getOrgTitle();
        workSpaceObj.orgSuspend = workSpace.isSuspended();
        workSpaceObj.ownerId = workSpace.getOwnerId();
        workSpaceObj.ownerEmail = workSpace.getOwnerEmail();
        workSpaceObj.ownerUserName = workSpace.getOwnerUserName();
        workSpaceObj.usageTrafficCurrent = workSpace.getUsageTrafficCurrent();
        workSpaceObj.daysToReset = workSpace.getDaysToReset();
        workSpaceObj.usageWorkSpacesCurrent = workSpace.getUsageWorkSpacesCurrent();
        workSpaceObj.usageMembersInvites = workSpace.getInvitedMembersCount();
        workSpaceObj.isNotesLimited = workSpace.isNotesLimited();
        workSpaceObj.limitNoteSize = workSpace.getLimitNoteSize();
        workSpaceObj.limitNotesCount = workSpace.getLimitNotesCount();
        workSpaceObj.limitTextSize = workSpace.getLimitTextSize();
        workSpaceObj.limitAttachmentSize = workSpace.getLimitAttachmentSize();
        workSpaceObj.limitTraffic = workSpace.getLimitTraffic();
        workSpaceObj.limitWorkspaces = workSpace.getLimitWorkspaces();
        workSpaceObj.limitEncryptionKeysPerWorkspace = workSpace.getLimitEncryptionKeysPerWorkspace();
        workSpaceObj.limitMembersPerWorkspace = workSpace.getLimitMembersPerWorkspace();
        // Must come after the other fields are set, because getLocalId reads the default flag,
        // type and owner email to choose the key for the stored update time.
        workSpaceObj.updatedAt = NimbusSDK.getAccountManager().getLastUpdateTime(workSpaceObj.getLocalId());
        return workSpaceObj;
    }

    /**
     * Builds a private, default-flagged workspace with the "offline" id and admin role so the app
     * can work without server data.
     */
    public static WorkSpaceObj getOfflineWorkSpace(String uniqueUserName){
        WorkSpaceObj workSpaceObj = new WorkSpaceObj();
        workSpaceObj.globalId = "offline";
        workSpaceObj.uniqueUserName = uniqueUserName;
        workSpaceObj.userId = null;
        workSpaceObj.createdAt = new Date().getTime();
        workSpaceObj.updatedAt = new Date().getTime();
        workSpaceObj.title = "Offline workspace";
        workSpaceObj.avatarUrl = null;
        workSpaceObj.logoColor = null;
        workSpaceObj.isDefault = true;
        workSpaceObj.accessRole = Role.ADMIN.getVal();
        // Adds the privilege values together to form the packed access value that getPrivileges
        // decodes.
        workSpaceObj.accessPrivileges = Privilege.CAN_READ.getVal() + Privilege.CAN_EDIT.getVal() + Privilege.CAN_COMMENT.getVal() + Privilege.CAN_MANAGE_MEMBERS.getVal();
        workSpaceObj.orgId = "offline";
        workSpaceObj.orgTitle = "";
        workSpaceObj.type = Organization.PRIVATE.getVal();
        workSpaceObj.ownerId = 0;
        workSpaceObj.ownerEmail = null;
        workSpaceObj.ownerUserName = null;
        workSpaceObj.usageTrafficCurrent = 0;
        workSpaceObj.usageWorkSpacesCurrent = 1;
        workSpaceObj.usageMembersInvites = 0;
        workSpaceObj.isNotesLimited = false;
        // Long.MAX_VALUE acts as no limit, while the workspace and member limits stay small.
        workSpaceObj.limitNotesCount = Long.MAX_VALUE;
        workSpaceObj.limitNoteSize = Long.MAX_VALUE;
        workSpaceObj.limitTextSize = Long.MAX_VALUE;
        workSpaceObj.daysToReset = Long.MAX_VALUE;
        workSpaceObj.limitAttachmentSize = Long.MAX_VALUE;
        workSpaceObj.limitTraffic = Long.MAX_VALUE;
        workSpaceObj.limitWorkspaces = 1;
        workSpaceObj.limitEncryptionKeysPerWorkspace = Long.MAX_VALUE;
        workSpaceObj.limitMembersPerWorkspace = 0;
        return workSpaceObj;
    }

    @Override
    public boolean isOffline() {
        // Checks the raw field because getGlobalId hides the sentinel.
        return "offline".equals(globalId);
    }

    @Override
    public IOrganization getOrganization() {
        // Gives null when there is no organization id; otherwise the organization is read from the
        // local organization store.
        if (TextUtils.isEmpty(orgId)) {
            return null;
        }
        return DaoProvider.getOrganizationDao().getUserModel(orgId);
    }

    @Override
    public int compareTo(IWorkSpace o) {
        // Ownership weighs 4 and the default flag weighs 2, so results range from -6 to 6. If this
        // workspace is owned and default and o is neither, the result is -4 + -2 = -6, so owned
        // and default workspaces sort first.
        int value = 1 * (Boolean.compare(o.isUserWorkSpace(), isUserWorkSpace())) * 4;
        return value + 1 * (Boolean.compare(o.isDefault(), isDefault())) * 2;
    }
}
