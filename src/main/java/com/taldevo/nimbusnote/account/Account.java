package com.taldevo.nimbusnote.account;

import co.lorretia.core.common.AccountCompat;
import com.taldevo.nimbusnote.utils.SortType;

import java.io.File;

/**
 * The signed-in account and the user's settings as the older screens keep them: static fields that
 * AppPreferencesLoadManager fills from the settings file and the screens write back. The folder
 * paths are the current app's (AccountCompat).
 */
public class Account extends AccountCompat {

    public static final String DEFAULT_FOLDER = "default";
    public static final String OFFLINE_UNIQUE_USER_NAME = "offline";
    public static final String DEFAULT_USER_NAME = "Nimbus Note";

    // The starting values are those AppPreferencesLoadManager's reset gives.
    public static String SESSION_ID;
    public static String TOKEN;
    public static String REGISTER_DATE;
    public static boolean PREMIUM_ACTIVATE = false;
    public static String PREMIUM_ACTIVATE_SOURCE = "web";
    public static String PREMIUM_START_DATE;
    public static String PREMIUM_END_DATE;
    public static long MAX_TRAFFIC = 0;
    public static long CURRENT_TRAFFIC = 0;
    public static int DAY_TO_QUOTA_RESET = 0;

    public static int APP_LOCK_PASSWORD = -1;
    public static String USER_NAME = DEFAULT_USER_NAME;
    public static String USER_EMAIL;
    public static String USER_PASSWORD;
    public static String UNIQUE_USER_NAME = OFFLINE_UNIQUE_USER_NAME;
    public static String EMAIL_FOR_SHARE_NOTES = "";

    public static String LAST_OPEN_FOLDER = DEFAULT_FOLDER;
    public static String LAST_OPEN_TAG;
    public static int NOTE_LIST_LAST_POSITION_INDEX = 0;
    public static int NOTE_LIST_LAST_POSITION_TOP = 0;
    public static int SORT_NOTE_TYPE = SortType.SORT_91;
    public static int SORT_TAG_TYPE = SortType.SORT_91;
    public static int SORT_FOLDER_TYPE = SortType.SORT_91;
    public static long LAST_UPDATE_TIME = 0;
    public static boolean SYNC_USE_WIFI_ONLY = false;
    public static boolean SYNC_TYPE_IS_HEADER = true;
    public static int IMAGE_QUALITY_LEVEL = 80;
    public static boolean NOTES_LIST_CIRCLE_PREVIEW_VIEW = true;
    public static String DEFAULT_WIDGET_FOLDER = DEFAULT_FOLDER;
    public static int NOTES_LIST_VIEW_MODE = 1;

    /**
     * Where downloaded sync and search answers wait to be read.
     */
    public static String getUserTempSyncFolderPath() {
        return getNimbusNoteFolderPath() + "temp_sync" + File.separator;
    }
}
