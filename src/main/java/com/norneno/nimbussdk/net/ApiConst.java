/*
 * Holds the endpoint addresses and action names the network layer uses, most of them fetched from
 * native code through JNI when the class is first initialized. Static fields are set in the order
 * written, each by a call to its private native getter, so the native library has to be loaded
 * before anything touches this class; otherwise class initialization fails with an error and the
 * class cannot be used afterwards. A few file and workspace action names are plain literals
 * instead. The static URL builders combine these values with per-call arguments, either through
 * String.format patterns or by appending to a base address.
 */
package com.norneno.nimbussdk.net;

import android.net.Uri;

public class ApiConst {
    /**
     * The two literals never match, so this always takes getBaseUrlFromJNI() and
     * getTESTBaseUrlFromJNI() is not called at run time.
     */
    static final String BASE_URL =
            "release".equals("debug") ? getTESTBaseUrlFromJNI() : getBaseUrlFromJNI();
    static final String TRIAL_URL = getTrialUrlFromJNI();
    /**
     * Reachable only through getBillingUrl and getBillingUpdateUrl, which both use these values as
     * String.format patterns rather than as plain prefixes.
     */
    private static final String BASE_BILLING_URL = getBillingUrlFromJNI();
    private static final String BASE_BILLING_UPDATE_URL = getBillingUpdateUrlFromJNI();
    public static final String BASE_GOOGLE_PLUS_AUTH_URL = getGooglePlusAuthUrlFromJNI();
    public static final String BASE_FACEBOOK_AUTH_URL = getFacebookAuthUrlFromJNI();
    public static final String BASE_SING_IN_NG_URL = getBaseSignInNGUrlFromJNI();
    public static final String BASE_SING_UP_NG_URL = getBaseSignUpNGUrlFromJNI();

    public static final String _CLIENT_SOFTWARE = getClientSoftwareFromJNI();
    public static final String SERVICE = getServiceNameFromJNI();

    /**
     * Action names loaded from native code are not compile-time constants, so none of them can
     * appear in an annotation value such as a Retrofit path.
     */
    public static final String ACTION_USER_AUTH = getActionUserAuthFromJNI();
    public static final String ACTION_USER_REGISTER = getActionUserRegisterFromJNI();
    public static final String ACTION_USER_INFO = getActionUserInfoFromJNI();
    public static final String ACTION_USER_GET_CAPTCHA = getActionUserGetCaptchaFromJNI();
    public static final String ACTION_USER_CHANGE_PASSWORD = getActionUserChangePasswordFromJNI();
    public static final String ACTION_USER_REMIND_PASSWORD = getActionUserRemindPasswordFromJNI();
    public static final String ACTION_USER_LOGOUT = getActionUserLogoutFromJNI();

    public static final String ACTION_NOTES_GET = getActionNotesGetFromJNI();
    public static final String ACTION_NOTES_UPDATE = getActionNotesUpdateFromJNI();
    public static final String ACTION_NOTES_SEARCH = getActionNotesSearchFromJNI();
    public static final String ACTION_NOTES_GET_FOLDERS = getActionNotesGetFoldersFromJNI();
    public static final String ACTION_NOTES_GET_TAGS = getActionNotesGetTagsFromJNI();
    public static final String ACTION_NOTES_SHARE = getActionNotesShareFromJNI();
    public static final String ACTION_NOTES_UNSHARE = getActionNotesUnshareFromJNI();
    public static final String ACTION_NOTES_ACCOUNT = getActionNotesAccountFromJNI();
    public static final String ACTION_NOTES_GET_BACKUPS = getActionNotesGetBackupsFromJNI();
    public static final String ACTION_NOTES_VIEW_BACKUP = getActionNotesViewBackupFromJNI();
    public static final String ACTION_NOTES_RESTORE_BACKUP = getActionNotesRestoreBackupFromJNI();
    public static final String ACTION_NOTES_INVITE = getActionNotesInviteFromJNI();
    public static final String ACTION_NOTES_ACCEPT_INVITE = getActionNotesAcceptInviteFromJNI();
    public static final String ACTION_NOTES_SEARCH_ANNOTATIONS = getActionNotesSearchAnnotationsFromJNI();
    public static final String ACTION_NOTES_GET_ANNOTATION = getActionNotesGetAnnotationsFromJNI();

    public static final String ACTION_ENCRYPTION_KEYS_UPDATE = getActionEncryptionKeysUpdateFromJNI();
    public static final String ACTION_ENCRYPTION_KEYS_GET = getActionEncryptionKeysGetFromJNI();
    public static final String ACTION_ENCRYPTION_KEYS_REMOVE = getActionEncryptionKeysRemoveFromJNI();
    public static final String ACTION_ENCRYPTION_KEYS_SET_DEFAULT = getActionEncryptionKeysSetDefaultFromJNI();
    public static final String ACTION_ENCRYPTION_KEYS_GET_DEFAULT = getActionEncryptionKeysGetDefaultFromJNI();

    public static final String ACTION_FILES_PREUPLOAD = "files:preupload";

    public static final String ACTION_FILES_TEMP_EXISTS = getActionFilesTempExistsFromJNI();
    /**
     * Plain literals of the form namespace:action, fixed at compile time unlike the JNI values
     * above; note that ACTION_GET_WORKSPACE_FOR_SYNC is "notes:syncState", not a name matching the
     * constant.
     */
    public static final String ACTION_GET_WORKSPACES = "notes:getWorkspaces";
    public static final String ACTION_GET_WORKSPACE_FOR_SYNC = "notes:syncState";


    public static final String ACTION_ADD_WORKSPACE = "notes:createWorkspace";
    public static final String ACTION_UPDATE_WORKSPACE = "notes:updateWorkspace";
    public static final String ACTION_DELETE_WORKSPACE = "notes:deleteWorkspace";
    public static final String ACTION_GET_WORKSPACE = "notes:getWorkspace";

    public static final String ACTION_GET_WORKSPACE_MEMBERS = "notes:getWorkspaceMembers";
    public static final String ACTION_DELETE_WORKSPACE_MEMBER = "notes:deleteWorkspaceMember";
    public static final String ACTION_UPDATE_WORKSPACE_MEMBER = "notes:updateWorkspaceMember";

    public static final String ACTION_RESEND_WORKSPACE_INVITE = "notes:resendWorkspaceInvite";
    public static final String ACTION_DELETE_WORKSPACE_INVITE = "notes:deleteWorkspaceInvite";
    public static final String ACTION_ADD_WORKSPACE_MEMBER = "notes:addWorkspaceMember";
    public static final String ACTION_UPDATE_WORKSPACE_INVITE = "notes:updateWorkspaceInvite";
    public static final String ACTION_MOVE_TO_WORKSPACE = "notes:moveToWorkspace";
    public static final String ACTION_GET_WORKSPACE_INVITES = "notes:getWorkspaceInvites";


    /**
     * Fills the native pattern with productId first and token second. A pattern with more than two
     * placeholders makes String.format throw MissingFormatArgumentException, while surplus
     * arguments are ignored; for a pattern such as "%s?token=%s", "p1" and "t9" give
     * "p1?token=t9".
     */
    public static String getBillingUrl(String productId, String token) {
        return String.format(BASE_BILLING_URL, productId, token);
    }

    /**
     * Same two-argument formatting as getBillingUrl over the separate update pattern, so this
     * pattern too must take productId before token.
     */
    public static String getBillingUpdateUrl(String productId, String token) {
        return String.format(BASE_BILLING_UPDATE_URL, productId, token);
    }

    /**
     * Where the body of a note edited together with others is downloaded, with the sync token of
     * that note.
     */
    public static String getNoteBodyUrl(String workSpaceId, String noteGlobalId, String token) {
        // Each value goes through Uri.encode, so '&', '=' or spaces in an id or token are
        // percent-escaped and cannot split the query; workspace "ws 1" becomes "ws%201". BASE_URL
        // is joined directly with "notes/body", so it must supply the separating slash itself.
        return BASE_URL + "notes/body?workspaceId=" + Uri.encode(workSpaceId) + "&globalId=" + Uri.encode(noteGlobalId)
                + "&token=" + Uri.encode(token);
    }

    /**
     * Declared after the other fields, but static initialization completes before any static
     * method runs, so getTrialFeaturesUrl always sees it set. It is a format pattern: features is
     * substituted unchanged, without the encoding getNoteBodyUrl applies, and the result is
     * appended to TRIAL_URL.
     */
    public static final String ACTION_TRIALS_FEATURES = getActionTrialFeaturesFromJNI();

    public static String getTrialFeaturesUrl(String features) {
        return TRIAL_URL + String.format(ACTION_TRIALS_FEATURES, features);
    }


    /**
     * Each native getter supplies one string and is called at most once, by the field initializer
     * that names it; it must be bound under this class's JNI name or the first access to ApiConst
     * fails.
     */
    private static native String getTrialUrlFromJNI();

    private static native String getActionTrialFeaturesFromJNI();

    private static native String getBaseUrlFromJNI();

    private static native String getTESTBaseUrlFromJNI();

    private static native String getBillingUrlFromJNI();

    private static native String getBillingUpdateUrlFromJNI();

    private static native String getGooglePlusAuthUrlFromJNI();

    private static native String getFacebookAuthUrlFromJNI();

    private static native String getClientSoftwareFromJNI();

    private static native String getServiceNameFromJNI();

    private static native String getActionUserAuthFromJNI();

    private static native String getActionUserRegisterFromJNI();

    private static native String getActionUserInfoFromJNI();

    private static native String getActionUserGetCaptchaFromJNI();

    private static native String getActionUserChangePasswordFromJNI();

    private static native String getActionUserRemindPasswordFromJNI();

    private static native String getActionUserLogoutFromJNI();

    private static native String getActionNotesGetFromJNI();

    private static native String getActionNotesUpdateFromJNI();

    private static native String getActionEncryptionKeysUpdateFromJNI();

    private static native String getActionEncryptionKeysGetDefaultFromJNI();

    private static native String getActionEncryptionKeysGetFromJNI();

    private static native String getActionEncryptionKeysRemoveFromJNI();

    private static native String getActionEncryptionKeysSetDefaultFromJNI();

    private static native String getActionFilesTempExistsFromJNI();

    private static native String getActionNotesSearchFromJNI();

    private static native String getActionNotesGetFoldersFromJNI();

    private static native String getActionNotesGetTagsFromJNI();

    private static native String getActionNotesShareFromJNI();

    private static native String getActionNotesUnshareFromJNI();

    private static native String getActionNotesAccountFromJNI();

    private static native String getActionNotesGetBackupsFromJNI();

    private static native String getActionNotesViewBackupFromJNI();

    private static native String getActionNotesRestoreBackupFromJNI();

    private static native String getActionNotesInviteFromJNI();

    private static native String getActionNotesAcceptInviteFromJNI();

    private static native String getActionNotesSearchAnnotationsFromJNI();

    private static native String getBaseSignInNGUrlFromJNI();

    private static native String getBaseSignUpNGUrlFromJNI();

    private static native String getActionNotesGetAnnotationsFromJNI();
}
