package com.norneno.nimbussdk.net.exception.common;

import android.content.Context;

import com.norneno.nimbussdk.R;

/**
 * Pairs each server code with a string resource id. The text is resolved only when a Context is
 * supplied to getErrorMessage.
 */
public enum NimbusError {
    /**
     * -1 marks "no resource". getErrorMessage shows the generic unknown error text for it.
     */
    OK(ErrorCodes.OK, -1),  //ok

    //-----input parsing errors-----
    NOT_WELL_FORMED(ErrorCodes.NOT_WELL_FORMED, R.string.error_not_well_formed),  //input JSON can't be parsed
    ACTION_PARAM_IS_MISSED(ErrorCodes.ACTION_PARAM_IS_MISSED, R.string.error_action_param_is_missed),  //input JSON does not contain action parameter
    UNRECOGNIZED_ACTION(ErrorCodes.UNRECOGNIZED_ACTION, R.string.error_unrecognized_action),  //unknown action

    //-----user not authorized - legacy errors-----
    USER_ALREADY_EXISTS(ErrorCodes.USER_ALREADY_EXISTS, R.string.error_username_already_exists),  //user with this email already exists
    STORAGE_ENGINE_RETURNS_ERROR(ErrorCodes.STORAGE_ENGINE_RETURNS_ERROR, R.string.error_storage_engine_returns_error),  //storage engine can't save data or any other storage error
    AUTH_FAILED(ErrorCodes.AUTH_FAILED, R.string.error_auth_failed),  //authorization error (wrong email or password or salt is changed)
    USER_NOT_EXISTS(ErrorCodes.USER_NOT_EXISTS, R.string.error_user_not_exists),  //user with this email does not exists

    //-----internal server errors-----
    INTERNAL_DATA_JSON_MAILFORMED(ErrorCodes.INTERNAL_DATA_JSON_MAILFORMED, R.string.error_internal_data_json_mailformed),  //mailformed json in user account
    WRONG_ARGUMENTS_COUNT(ErrorCodes.WRONG_ARGUMENTS_COUNT, R.string.error_internal_wrong_argument_count),  //invalid argument count for some method
    INTERNAL_SERVER_ERROR(ErrorCodes.INTERNAL_SERVER_ERROR, R.string.text_internal_server_error),  //unknown error
    INTERNAL_FILE_SYSTEM_ERROR(ErrorCodes.INTERNAL_FILE_SYSTEM_ERROR, R.string.error_internal_file_system_error),  //some file system error
    INTERNAL_SENDMAIL_ERROR(ErrorCodes.INTERNAL_SENDMAIL_ERROR, R.string.error_internal_sendmail_error),  //can't send email

    //-----user not authorized errors-----
    TOO_MUCH_REQUESTS(ErrorCodes.TOO_MUCH_REQUESTS, R.string.error_too_much_requests),  //some action is locked for a short term
    ACCESS_DENIED(ErrorCodes.ACCESS_DENIED, R.string.error_access_denied),  //access denied
    MAX_EMAILS_LIMIT_REACHED(ErrorCodes.MAX_EMAILS_LIMIT_REACHED, R.string.error_max_emails_limit_reached),  //trying to send email while max allowed count is reached
    DATA_TOO_LARGE(ErrorCodes.DATA_TOO_LARGE, R.string.error_data_too_large),  //request entity is too large

    //-----user related errors-----
    ALREADY_LOCKED(ErrorCodes.ALREADY_LOCKED, R.string.error_already_locked),  //requested resource is already locked
    EXTERNAL_DATA_MALFORMED(ErrorCodes.EXTERNAL_DATA_MALFORMED, R.string.error_external_data_malformed),  //external data is not well-formed
    NOT_FOUND(ErrorCodes.NOT_FOUND, R.string.error_not_found),  //result of request method is empty
    COUNT_ITEMS_QUOTA_EXCEED(ErrorCodes.COUNT_ITEMS_QUOTA_EXCEED, R.string.error_count_items_quota_exceed),  //specific limit already reached
    ITEM_ALREADY_EXISTS(ErrorCodes.ITEM_ALREADY_EXISTS, R.string.error_item_already_exists),  //item already exists

    //-----some action specific errors-----
    TEMPFILE_NOT_FOUND(ErrorCodes.TEMPFILE_NOT_FOUND, R.string.error_tempfile_not_found),  //request temp file not found

    WRONG_CAPTCHA(ErrorCodes.WRONG_CAPTCHA, R.string.error_wrong_captcha),

    USERNAME_ALREADY_EXISTS(ErrorCodes.USERNAME_ALREADY_EXISTS, R.string.error_username_already_exists),  //some action specific error
    ERROR_INVALID_USERNAME(ErrorCodes.ERROR_INVALID_USERNAME, R.string.error_invalid_username),  //some action specific error

    /**
     * -99 has no ErrorCodes constant and no case in the handler's switch. It is never produced
     * from a server code and is reached only by naming it directly.
     */
    FACEBOOK_PHONE(-99, R.string.facebook_phone_error),
    /**
     * Fallback for every code the handler does not recognise.
     */
    UNKNOWN_ERROR(ErrorCodes.UNKNOWN_ERROR, R.string.error_unknown_server_error);

    private int errorCode;
    private int errorMessage;

    NimbusError(int errorCode, int errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Needs a Context to resolve the resource. Only a -1 resource id takes the generic branch.
     */
    public String getErrorMessage(Context context) {
        if (errorMessage != -1) {
            return context.getString(errorMessage);
        }
        return context.getString(R.string.error_unknown_error);
    }

}
