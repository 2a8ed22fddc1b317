package com.norneno.nimbussdk.net.exception.common;

/**
 * Result codes returned by the server: 0 is success, negatives are errors. Every value must also
 * be mapped in NimbusErrorHandler.getExceptionEnumByErrorCode and given a NimbusError, or it
 * surfaces as UNKNOWN_ERROR.
 */
public class ErrorCodes {
    public static final int OK = 0;  //ok

    //-----input parsing errors-----
    public static final int NOT_WELL_FORMED = -1;  //input JSON can't be parsed
    public static final int ACTION_PARAM_IS_MISSED = -2;  //input JSON does not contain action parameter
    public static final int UNRECOGNIZED_ACTION = -3;  //unknown action

    //-----user not authorized - legacy errors-----
    public static final int USER_ALREADY_EXISTS = -4;  //user with this email already exists
    public static final int STORAGE_ENGINE_RETURNS_ERROR = -5;  //storage engine can't save data or any other storage error
    public static final int AUTH_FAILED = -6;  //authorization error (wrong email or password or salt is changed)
    public static final int USER_NOT_EXISTS = -7;  //user with this email does not exists

    //-----internal server errors-----
    public static final int INTERNAL_DATA_JSON_MAILFORMED = -8;  //mailformed json in user account
    public static final int WRONG_ARGUMENTS_COUNT = -9;  //invalid argument count for some method
    public static final int INTERNAL_SERVER_ERROR = -10;  //unknown error
    public static final int INTERNAL_FILE_SYSTEM_ERROR = -11;  //some file system error
    public static final int INTERNAL_SENDMAIL_ERROR = -12;  //can't send email

    //-----user not authorized errors-----
    public static final int TOO_MUCH_REQUESTS = -13;  //some action is locked for a short term
    public static final int ACCESS_DENIED = -14;  //access denied
    public static final int MAX_EMAILS_LIMIT_REACHED = -15;  //trying to send email while max allowed count is reached
    public static final int DATA_TOO_LARGE = -16;  //request entity is too large

    //-----user related errors-----
    public static final int ALREADY_LOCKED = -17;  //requested resource is already locked
    public static final int EXTERNAL_DATA_MALFORMED = -18;  //external data is not well-formed
    public static final int NOT_FOUND = -19;  //result of request method is empty
    public static final int COUNT_ITEMS_QUOTA_EXCEED = -20;  //specific limit already reached
    public static final int ITEM_ALREADY_EXISTS = -21;  //item already exists

    //-----some action specific errors-----
    public static final int TEMPFILE_NOT_FOUND = -23;  //request temp file not found

    /**
     * Codes are not contiguous: -22 is unused, and -1001 sits among the action specific codes.
     */
    public static final int WRONG_CAPTCHA = -1001;
    public static final int USERNAME_ALREADY_EXISTS = -24;  //some action specific error
    public static final int ERROR_INVALID_USERNAME = -25;  //some action specific error

    /**
     * Any code not in NimbusErrorHandler's switch, this one included, resolves to
     * NimbusError.UNKNOWN_ERROR.
     */
    public static final int UNKNOWN_ERROR = -1000;
}
