package com.taldevo.nimbusnote.synchronization;

/**
 * Event codes are not listed in numeric order, so check every existing value for a clash before
 * adding one.
 */
@Deprecated
public class Events {


    /**
     * Most codes are negative, apparently so they stay apart from non-negative codes;
     * UNKNOWN_HOST_EXCEPTION and ERROR_AUTH_FAILED are the exceptions.
     */
    public static final int SYNC_START = -329;
    public static final int SYNC_FULL_PROGRESS = -330;
    public static final int SYNC_SUCCESFUL = -331;
    public static final int SYNC_FAILED = -332;

    // SHOW AND HIDE FULL PROGRESS
    public static final int SYNC_FULL_MAX_PROGRESS = -349;
    public static final int LOGOUT = -333;
    public static final int HIDE_FULL_PROGRESS = -339;
    public static final int SHOW_FULL_PROGRESS = -340;
    public static final int SHOW_SYNC_HEADER_PROGRESS = -341;
    public static final int HIDE_SYNC_HEADER_PROGRESS = -342;
    public static final int UPDATE_NOTE_LIST = -343;
    // Priority sync start
    public static final int PRIORITY_SYNC_START = -345;
    // Priority sync succesful
    public static final int PRIORITY_SYNC_SUCCESFUL = -346;
    // sync header start
    public static final int SYNC_HEADER_START = -347;
    // sync header succesful
    public static final int SYNC_HEADER_SUCCESFUL = -348;
    // sync header failed
    public static final int SYNC_HEADER_FAILED = -357;
    // priority sync failed
    public static final int PRIORITY_SYNC_FAILED = -356;
    // Internet connection enable
    public static final int INTERNET_CONNECTION_ENABLE = -354;
    // Internet connection disable
    public static final int INTERNET_CONNECTION_DISABLE = -355;
    // Unknown host exception
    public static final int UNKNOWN_HOST_EXCEPTION = 10010;
    // io exception
    public static final int ERROR_IO_EXCEPTION = -326;

    /**
     * These three values are declared out of numeric order.
     */
    public static final int GET_CURRENT_LOCATION = -359;
    public static final int SEARCH_CURRENT_LOCATION = -361;
    public static final int NOT_FOUND_CURRENT_LOCATION = -360;

    // Full limit
    public static final int FULL_LIMIT = -365;

    // Sync upload
    public static final int SYNC_UPLOAD_START = -362;
    public static final int SYNC_UPLOAD_SUCCESFUL = -363;
    public static final int SYNC_UPLOAD_FAILED = -364;

    // OnlyWifi connection
    public static final int ONLY_WIFI_CONNECTION = -367;

    // errors
    public static final int ERROR_AUTH_FAILED = -6;

}
