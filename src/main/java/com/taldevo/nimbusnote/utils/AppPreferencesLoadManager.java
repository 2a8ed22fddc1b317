/*
 * Moves account state between the AppPreferences store and Account's static fields. load reads
 * each key with a fallback default, so a missing key yields that default, and it reads the traffic
 * values last, migrating them to long when the long read throws ClassCastException. resetToDefault
 * first sets Account's fields to defaults, then writes those values back to the store.
 */
package com.taldevo.nimbusnote.utils;

import co.lorretia.core.utils.AppPreferences;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;

/**
 * Loads stored preferences into Account.
 * Missing values fall back to defaults.
 */
public class AppPreferencesLoadManager {
    private String TAG = getClass().getName();
    /**
     * The store is fetched from App once, when this object is constructed.
     */
    private AppPreferences appPreferences = App.getAppPreferences();

    public void load(){
        // A missing string key leaves the Account field null, not empty, unless a non-null
        // fallback is given as for user_name or last_open_folder.
        Account.SESSION_ID = appPreferences.getString("session_id", null);
        Account.TOKEN = appPreferences.getString("token", null);
        Account.REGISTER_DATE = appPreferences.getString("register_date", null);

        Account.PREMIUM_ACTIVATE = appPreferences.getBoolean("premium_active", false);

        // The "web" fallback matches the value clearTempAccount resets to; keep the two in step.
        Account.PREMIUM_ACTIVATE_SOURCE = appPreferences.getString("premium_activation_source","web");
        Account.PREMIUM_START_DATE = appPreferences.getString("premium_start_date", null);
        Account.PREMIUM_END_DATE = appPreferences.getString("premium_end_date", null);



        // -1 is the fallback when no lock password is stored, the same value the reset path
        // assigns.
        Account.APP_LOCK_PASSWORD = appPreferences.getInt("app_lock_password", -1);
        Account.USER_NAME = appPreferences.getString("user_name", Account.DEFAULT_USER_NAME);
        Account.USER_EMAIL = appPreferences.getString("user_email", null);
        Account.USER_PASSWORD = appPreferences.getString("user_password", null);
        Account.UNIQUE_USER_NAME = appPreferences.getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME);
        Account.LAST_OPEN_FOLDER = appPreferences.getString("last_open_folder", Account.DEFAULT_FOLDER);
        Account.LAST_OPEN_TAG = appPreferences.getString("last_open_tag", null);
        Account.NOTE_LIST_LAST_POSITION_INDEX = appPreferences.getInt("note_list_last_position_index", 0);
        Account.NOTE_LIST_LAST_POSITION_TOP = appPreferences.getInt("note_list_last_position_top", 0);
        // load falls back to SortType.SORT_91, while clearTempAccount assigns the literal 4, so a
        // fresh install and a reset give the same sort only if those are equal.
        Account.SORT_NOTE_TYPE = appPreferences.getInt("sort_note_type", SortType.SORT_91);
        Account.SORT_TAG_TYPE = appPreferences.getInt("sort_tag_type", SortType.SORT_91);
        Account.SORT_FOLDER_TYPE = appPreferences.getInt("sort_folder_type", SortType.SORT_91);
        // The key is per user: with UNIQUE_USER_NAME "u1" it reads "last_update_timeu1", so this
        // line must stay after UNIQUE_USER_NAME is loaded; with no stored name it uses the offline
        // name's key.
        Account.LAST_UPDATE_TIME = appPreferences.getLong("last_update_time"
                + Account.UNIQUE_USER_NAME, 0);
        Account.SYNC_USE_WIFI_ONLY = appPreferences.getBoolean("sync_use_wifi", false);
        Account.SYNC_TYPE_IS_HEADER = appPreferences.getBoolean("sync_type_is_header", true);
        Account.DAY_TO_QUOTA_RESET = appPreferences.getInt("day_to_quota_reset", 0);
        Account.IMAGE_QUALITY_LEVEL = appPreferences.getInt("image_quality_level", 80);
        Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW = appPreferences.getBoolean("notes_list_view_circle_preview_view", true);
        Account.DEFAULT_WIDGET_FOLDER = appPreferences.getString("default_widget_folder", Account.DEFAULT_FOLDER);

        Account.NOTES_LIST_VIEW_MODE = appPreferences.getInt("notes_list_view_mode", 1);

        // sharing notes
        Account.EMAIL_FOR_SHARE_NOTES = appPreferences.getString("email_for_share_notes", "");

        // A ClassCastException from either traffic read hands control to makePreferencesMigration,
        // which rereads both keys, so a MAX_TRAFFIC already set by the first read is replaced.
        try {
            Account.MAX_TRAFFIC =  appPreferences.getLong("max_traffic",  0);
            Account.CURRENT_TRAFFIC =  appPreferences.getLong("current_traffic",  0);
        } catch (ClassCastException e) {
            makePreferencesMigration();
        }
    }

    // traffic values stored as int are rewritten as long
    private void makePreferencesMigration() {
        // Each key may hold a long or an int; for an int 500 under max_traffic, readTrafficValue
        // returns 500L, the key is removed and stored again as long 500, and MAX_TRAFFIC becomes
        // 500.
        long intMaxTraffic =  readTrafficValue("max_traffic");
        long intCurrentTraffic =  readTrafficValue("current_traffic");
        appPreferences.remove("max_traffic");
        appPreferences.remove("current_traffic");

        appPreferences.putLong("current_traffic",  intCurrentTraffic);
        appPreferences.putLong("max_traffic", intMaxTraffic);

        Account.MAX_TRAFFIC =  appPreferences.getLong("max_traffic",  0);
        Account.CURRENT_TRAFFIC =  appPreferences.getLong("current_traffic",  0);

    }

    /**
     * A missing key gives 0 from the first read; the int read is tried only when the long read
     * throws ClassCastException, and its result is widened to long.
     */
    private long readTrafficValue(String key) {
        try {
            return appPreferences.getLong(key, 0);
        } catch (ClassCastException e) {
            return appPreferences.getInt(key, 0);
        }
    }

    /**
     * Order matters: clearTempAccount must run first, because clearPreferences writes the Account
     * fields it has just reset; reversed, the old session, token and password would be written
     * back.
     */
    public void resetToDefault(){
        clearTempAccount();
        clearPreferences();
    }

    private void clearTempAccount(){
        Account.SESSION_ID = null;
        Account.TOKEN = null;
        Account.REGISTER_DATE = null;
        Account.PREMIUM_ACTIVATE = false;
        Account.PREMIUM_ACTIVATE_SOURCE = "web";
        Account.PREMIUM_START_DATE = null;
        Account.PREMIUM_END_DATE = null;
        Account.MAX_TRAFFIC = 0;
        Account.CURRENT_TRAFFIC = 0;

        Account.NOTE_LIST_LAST_POSITION_INDEX = 0;
        Account.NOTE_LIST_LAST_POSITION_TOP = 0;

        Account.USER_NAME = Account.DEFAULT_USER_NAME;
        Account.USER_EMAIL = null;
        Account.APP_LOCK_PASSWORD = -1;
        Account.UNIQUE_USER_NAME = Account.OFFLINE_UNIQUE_USER_NAME;
        Account.USER_PASSWORD = null;
        Account.SYNC_USE_WIFI_ONLY = false;
        Account.SYNC_TYPE_IS_HEADER = true;
        Account.LAST_OPEN_FOLDER = Account.DEFAULT_FOLDER;
        Account.LAST_OPEN_TAG = null;
        Account.SORT_NOTE_TYPE = 4;
        Account.SORT_TAG_TYPE = 4;
        Account.SORT_FOLDER_TYPE = 4;
        Account.LAST_UPDATE_TIME = 0;
        Account.DEFAULT_WIDGET_FOLDER = Account.DEFAULT_FOLDER;
        Account.NOTES_LIST_VIEW_MODE = 1;
        Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW = true;
    }

    private void clearPreferences(){
        // These entries take the values clearTempAccount just set, so session_id, token and the
        // premium dates are written with null.
        appPreferences.putString("session_id", Account.SESSION_ID);
        appPreferences.putString("token", Account.TOKEN);
        appPreferences.putString("register_date", Account.REGISTER_DATE);
        appPreferences.putBoolean("premium_active", Account.PREMIUM_ACTIVATE);
        appPreferences.putString("premium_activation_source", Account.PREMIUM_ACTIVATE_SOURCE);
        appPreferences.putString("premium_start_date", Account.PREMIUM_START_DATE);
        appPreferences.putString("premium_end_date", Account.PREMIUM_END_DATE);
        appPreferences.putLong("max_traffic", Account.MAX_TRAFFIC);
        appPreferences.putLong("current_traffic", Account.CURRENT_TRAFFIC);

        appPreferences.putInt("note_list_last_position_index", Account.NOTE_LIST_LAST_POSITION_INDEX);
        appPreferences.putInt("note_list_last_position_top", Account.NOTE_LIST_LAST_POSITION_TOP);

        appPreferences.putString("user_name", Account.USER_NAME);
        appPreferences.putString("user_password", Account.USER_PASSWORD);
        appPreferences.putInt("app_lock_password", Account.APP_LOCK_PASSWORD);
        appPreferences.putString("unique_user_name", Account.UNIQUE_USER_NAME);
        appPreferences.putBoolean("sync_use_wifi", Account.SYNC_USE_WIFI_ONLY);
        appPreferences.putBoolean("sync_type_is_header", Account.SYNC_TYPE_IS_HEADER);

        appPreferences.putString("last_open_folder", Account.LAST_OPEN_FOLDER);
        appPreferences.putString("last_open_tag", Account.LAST_OPEN_TAG);
        appPreferences.putInt("sort_note_type", Account.SORT_NOTE_TYPE);
        appPreferences.putInt("sort_tag_type", Account.SORT_TAG_TYPE);
        appPreferences.putInt("sort_folder_type", Account.SORT_FOLDER_TYPE);
        // is_offline_account is written here, but load does not read it.
        appPreferences.putBoolean("is_offline_account", false);
        // These three use constants rather than Account fields; they equal what clearTempAccount
        // assigned, so store and Account match.
        appPreferences.putString("default_widget_folder", Account.DEFAULT_FOLDER);
        appPreferences.putInt("notes_list_view_mode", 1);
        appPreferences.putBoolean("notes_list_view_circle_preview_view", true);
    }
}
