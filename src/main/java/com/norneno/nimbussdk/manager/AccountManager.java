package com.norneno.nimbussdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The account of the device, kept in the SDK's own preferences file: the session of the signed-in
 * user, what the service told about that user (id, login, register date, premium, usage and
 * limits), the offline account and the per-account settings (current workspace, sync type,
 * last update times, backup workspace).
 * <p>
 * Data of the signed-in account is stored under that user's unique name (the login); the offline
 * account has a unique name of its own, made once and kept, so notes made offline stay under it
 * until they are moved to a signed-in account.
 */
public class AccountManager {

    private static final String PREFERENCES_NAME = "nimbus_sdk_account";

    private static final String KEY_SESSION_LOGIN = "session_login";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_OFFLINE_ACCOUNT = "offline_account";
    private static final String KEY_OFFLINE_UNIQUE_USER_NAME = "offline_unique_user_name";
    private static final String KEY_UNIQUE_USER_NAME = "unique_user_name";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REGISTER_DATE = "register_date";
    private static final String KEY_PREMIUM_ACTIVE = "premium_active";
    private static final String KEY_BUSINESS = "business";
    private static final String KEY_PREMIUM_START_DATE = "premium_start_date";
    private static final String KEY_PREMIUM_END_DATE = "premium_end_date";
    private static final String KEY_PREMIUM_SOURCE = "premium_source";
    private static final String KEY_EMAIL_FOR_SHARE_NOTES = "email_for_share_notes";
    private static final String KEY_TRAFFIC_CURRENT = "traffic_current";
    private static final String KEY_TRAFFIC_MAX = "traffic_max";
    private static final String KEY_DAYS_TO_QUOTA_RESET = "days_to_quota_reset";
    private static final String KEY_LIMIT_NOTE_SIZE = "limit_note_size";
    private static final String KEY_LIMIT_ATTACHMENT_SIZE = "limit_attachment_size";
    private static final String KEY_TRIALS_VALUE = "trials_value";
    private static final String KEY_TRIALS_MAX = "trials_max";
    private static final String KEY_TRIALS_EXCEEDED = "trials_exceeded";
    private static final String KEY_CURRENT_WORKSPACE = "current_workspace_id";
    private static final String KEY_SYNC_TYPE_IS_HEADER = "sync_type_is_header";
    private static final String KEY_SYNC_USE_WIFI_ONLY = "sync_use_wifi_only";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_BACKUP_PRIORITY = "backup_priority_for_removed_server_notes";
    private static final String KEY_BACKUP_WORKSPACE = "backup_workspace";

    private final SharedPreferences preferences;

    AccountManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's login and the service session id.
     */
    public static class Session {
        private final String userEmail;
        private final String sessionId;

        public Session(String userEmail, String sessionId) {
            this.userEmail = userEmail;
            this.sessionId = sessionId;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getSessionId() {
            return sessionId;
        }

        /**
         * The service knows the session by its id only, so the id is the token.
         */
        public String getToken() {
            return sessionId;
        }
    }

    // ---------------------------------------------------------------- session

    /**
     * Never null: with no one signed in the session holds null values.
     */
    public Session getAccountSession() {
        return new Session(preferences.getString(KEY_SESSION_LOGIN, null),
                preferences.getString(KEY_SESSION_ID, null));
    }

    public void setAccountSession(Session session) {
        preferences.edit()
                .putString(KEY_SESSION_LOGIN, session.getUserEmail())
                .putString(KEY_SESSION_ID, session.getSessionId())
                .apply();
    }

    public void clearAccountSession() {
        preferences.edit()
                .remove(KEY_SESSION_LOGIN)
                .remove(KEY_SESSION_ID)
                .apply();
    }

    public boolean isAuthorized() {
        return !TextUtils.isEmpty(preferences.getString(KEY_SESSION_ID, null));
    }

    /**
     * Signs out locally: the session and what the service told about the user are dropped. The
     * settings kept per account (workspace, sync times) stay for the next sign-in of that user.
     */
    public void logout() {
        clearAccountSession();
        preferences.edit()
                .remove(KEY_USER_ID)
                .remove(KEY_USER_LOGIN)
                .remove(KEY_REGISTER_DATE)
                .remove(KEY_EMAIL_FOR_SHARE_NOTES)
                .remove(KEY_TRAFFIC_CURRENT)
                .remove(KEY_TRAFFIC_MAX)
                .remove(KEY_DAYS_TO_QUOTA_RESET)
                .remove(KEY_LIMIT_NOTE_SIZE)
                .remove(KEY_LIMIT_ATTACHMENT_SIZE)
                .apply();
        clearPremium();
    }

    /**
     * Clears the signed-in account's data; with toOffline the device then uses the offline account.
     */
    public void clearAccountData(boolean toOffline) {
        logout();
        if (toOffline) {
            enableOfflineAccount();
        }
    }

    // ---------------------------------------------------------------- offline account

    public boolean isOfflineAccount() {
        return preferences.getBoolean(KEY_OFFLINE_ACCOUNT, false);
    }

    public void enableOfflineAccount() {
        preferences.edit().putBoolean(KEY_OFFLINE_ACCOUNT, true).apply();
    }

    public void disableOfflineAccount() {
        preferences.edit().putBoolean(KEY_OFFLINE_ACCOUNT, false).apply();
    }

    /**
     * Made on first use and never changed, so data made offline can always be found again.
     */
    public synchronized String getOfflineUniqueUserName() {
        String name = preferences.getString(KEY_OFFLINE_UNIQUE_USER_NAME, null);
        if (name == null) {
            // The name the 3.x store gives the offline user's rows, so that they stay this account's
            name = "offline";
            preferences.edit().putString(KEY_OFFLINE_UNIQUE_USER_NAME, name).apply();
        }
        return name;
    }

    /**
     * The signed-in user's name while there is a session, the offline account's otherwise.
     */
    public String getUniqueUserName() {
        String name = preferences.getString(KEY_UNIQUE_USER_NAME, null);
        return isAuthorized() && !TextUtils.isEmpty(name) ? name : getOfflineUniqueUserName();
    }

    public void setUniqueUserName(String uniqueUserName) {
        preferences.edit()
                .putString(KEY_UNIQUE_USER_NAME, uniqueUserName == null ? null : uniqueUserName.toLowerCase())
                .apply();
    }

    // ---------------------------------------------------------------- user

    public int getUserId() {
        return preferences.getInt(KEY_USER_ID, 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public String getUserLogin() {
        return preferences.getString(KEY_USER_LOGIN, null);
    }

    public void setUserLogin(String userLogin) {
        preferences.edit().putString(KEY_USER_LOGIN, userLogin).apply();
    }

    /**
     * The login of the session, or the stored login when there is no session.
     */
    public String getUserEmail() {
        String email = preferences.getString(KEY_SESSION_LOGIN, null);
        return TextUtils.isEmpty(email) ? getUserLogin() : email;
    }

    public String getRegisterDate() {
        return preferences.getString(KEY_REGISTER_DATE, null);
    }

    public void setRegisterDate(String registerDate) {
        preferences.edit().putString(KEY_REGISTER_DATE, registerDate).apply();
    }

    public String getEmailForShareNotes() {
        return preferences.getString(key(KEY_EMAIL_FOR_SHARE_NOTES), "");
    }

    public void setEmailForShareNotes(String emailForShareNotes) {
        preferences.edit().putString(key(KEY_EMAIL_FOR_SHARE_NOTES), emailForShareNotes).apply();
    }

    /**
     * The address for sending notes in by mail, kept per workspace id.
     */
    public String getEmailForShareNotes(String workSpaceId) {
        return preferences.getString(key(KEY_EMAIL_FOR_SHARE_NOTES, workSpaceId), "");
    }

    public void setEmailForShareNotes(String workSpaceId, String emailForShareNotes) {
        preferences.edit().putString(key(KEY_EMAIL_FOR_SHARE_NOTES, workSpaceId), emailForShareNotes).apply();
    }

    // ---------------------------------------------------------------- premium, as the service reports it

    public boolean isPremiumActive() {
        return preferences.getBoolean(KEY_PREMIUM_ACTIVE, false);
    }

    public void setPremiumActive(boolean premiumActive) {
        preferences.edit().putBoolean(KEY_PREMIUM_ACTIVE, premiumActive).apply();
    }

    public boolean isBusinessActive() {
        return preferences.getBoolean(KEY_BUSINESS, false);
    }

    public void setBusiness(boolean business) {
        preferences.edit().putBoolean(KEY_BUSINESS, business).apply();
    }

    /**
     * A premium the user pays for (not a business account's), while it is active.
     */
    public boolean hasPremiumSubscription() {
        return isPremiumActive() && !isBusinessActive();
    }

    public String getPremiumStartDate() {
        return preferences.getString(KEY_PREMIUM_START_DATE, "");
    }

    public void setPremiumStartDate(String premiumStartDate) {
        preferences.edit().putString(KEY_PREMIUM_START_DATE, premiumStartDate).apply();
    }

    public String getPremiumEndDate() {
        return preferences.getString(KEY_PREMIUM_END_DATE, "");
    }

    public void setPremiumEndDate(String premiumEndDate) {
        preferences.edit().putString(KEY_PREMIUM_END_DATE, premiumEndDate).apply();
    }

    public String getPremiumSource() {
        return preferences.getString(KEY_PREMIUM_SOURCE, "");
    }

    public void setPremiumSource(String premiumSource) {
        preferences.edit().putString(KEY_PREMIUM_SOURCE, premiumSource).apply();
    }

    private void clearPremium() {
        preferences.edit()
                .remove(KEY_PREMIUM_ACTIVE)
                .remove(KEY_BUSINESS)
                .remove(KEY_PREMIUM_START_DATE)
                .remove(KEY_PREMIUM_END_DATE)
                .remove(KEY_PREMIUM_SOURCE)
                .apply();
    }

    // ---------------------------------------------------------------- usage and limits

    public long getTrafficCurrent() {
        return preferences.getLong(KEY_TRAFFIC_CURRENT, 0);
    }

    public long getTrafficMax() {
        return preferences.getLong(KEY_TRAFFIC_MAX, 0);
    }

    public int getDaysToQuotaReset() {
        return preferences.getInt(KEY_DAYS_TO_QUOTA_RESET, 0);
    }

    public void setUsage(long trafficCurrent, long trafficMax, int daysToQuotaReset) {
        preferences.edit()
                .putLong(KEY_TRAFFIC_CURRENT, trafficCurrent)
                .putLong(KEY_TRAFFIC_MAX, trafficMax)
                .putInt(KEY_DAYS_TO_QUOTA_RESET, daysToQuotaReset)
                .apply();
    }

    public long getLimitNotesMaxSize() {
        return preferences.getLong(KEY_LIMIT_NOTE_SIZE, 0);
    }

    public long getLimitNotesMaxAttachmentSize() {
        return preferences.getLong(KEY_LIMIT_ATTACHMENT_SIZE, 0);
    }

    public void setLimits(long noteMaxSize, long attachmentMaxSize) {
        preferences.edit()
                .putLong(KEY_LIMIT_NOTE_SIZE, noteMaxSize)
                .putLong(KEY_LIMIT_ATTACHMENT_SIZE, attachmentMaxSize)
                .apply();
    }

    // ---------------------------------------------------------------- feature trials

    public void updateTrials(int value, int max, boolean exceeded) {
        preferences.edit()
                .putInt(key(KEY_TRIALS_VALUE), value)
                .putInt(key(KEY_TRIALS_MAX), max)
                .putBoolean(key(KEY_TRIALS_EXCEEDED), exceeded)
                .apply();
    }

    /**
     * Counts one more use of a feature trial; the trial is exceeded once the uses reach the
     * service's maximum.
     */
    public void incrementFeatureTrialsCount() {
        int value = preferences.getInt(key(KEY_TRIALS_VALUE), 0) + 1;
        int max = preferences.getInt(key(KEY_TRIALS_MAX), 0);
        updateTrials(value, max, preferences.getBoolean(key(KEY_TRIALS_EXCEEDED), false) || value >= max);
    }

    public boolean isFeatureTrialsExceeded() {
        return preferences.getBoolean(key(KEY_TRIALS_EXCEEDED), true);
    }

    // ---------------------------------------------------------------- workspaces and sync

    /**
     * "" means the account's default workspace.
     */
    public String getCurrentWorkSpaceID() {
        return preferences.getString(key(KEY_CURRENT_WORKSPACE), "");
    }

    public void setCurrentWorkSpaceID(String workSpaceId) {
        preferences.edit().putString(key(KEY_CURRENT_WORKSPACE), workSpaceId).apply();
    }

    /**
     * The workspaces a sync brings down: the current one.
     */
    public Set<String> getWorkSpacesForSync() {
        Set<String> result = new HashSet<>();
        result.add(getCurrentWorkSpaceID());
        return result;
    }

    public boolean getSyncTypeIsHeader() {
        return preferences.getBoolean(key(KEY_SYNC_TYPE_IS_HEADER), true);
    }

    public void setSyncTypeIsHeader(boolean syncTypeIsHeader) {
        preferences.edit().putBoolean(key(KEY_SYNC_TYPE_IS_HEADER), syncTypeIsHeader).apply();
    }

    public boolean getSyncUseWifiOnly() {
        return preferences.getBoolean(key(KEY_SYNC_USE_WIFI_ONLY), false);
    }

    public void setSyncUseWifiOnly(boolean syncUseWifiOnly) {
        preferences.edit().putBoolean(key(KEY_SYNC_USE_WIFI_ONLY), syncUseWifiOnly).apply();
    }

    /**
     * The service time of the last sync of that workspace, 0 before the first.
     */
    public long getLastUpdateTime(String workSpaceId) {
        return preferences.getLong(key(KEY_LAST_UPDATE_TIME, workSpaceId), 0);
    }

    public void setLastUpdateTime(long lastUpdateTime, String workSpaceId) {
        preferences.edit().putLong(key(KEY_LAST_UPDATE_TIME, workSpaceId), lastUpdateTime).apply();
    }

    public void clearLastUpdateTime(String workSpaceId) {
        preferences.edit().remove(key(KEY_LAST_UPDATE_TIME, workSpaceId)).apply();
    }

    public long getLastUpdateTime() {
        return getLastUpdateTime(getCurrentWorkSpaceID());
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        setLastUpdateTime(lastUpdateTime, getCurrentWorkSpaceID());
    }

    /**
     * While set, the next full sync of the backup workspace uploads again the notes the service no
     * longer has.
     */
    public boolean isBackUpPriorityForRemovedServerNotes() {
        return preferences.getBoolean(key(KEY_BACKUP_PRIORITY), false);
    }

    public void setBackUpPriorityForRemovedServerNotes(boolean backUpPriority) {
        preferences.edit().putBoolean(key(KEY_BACKUP_PRIORITY), backUpPriority).apply();
    }

    public String getBackUpWorkSpace() {
        return preferences.getString(key(KEY_BACKUP_WORKSPACE), "");
    }

    public void setBackUpWorkSpace(String workSpaceId) {
        preferences.edit().putString(key(KEY_BACKUP_WORKSPACE), workSpaceId).apply();
    }

    // ---------------------------------------------------------------- keys

    /**
     * A key of the current account (signed-in user or offline account).
     */
    private String key(String name) {
        return name + ":" + getUniqueUserName();
    }

    private String key(String name, String workSpaceId) {
        return key(name) + ":" + (workSpaceId == null ? "" : workSpaceId);
    }
}
