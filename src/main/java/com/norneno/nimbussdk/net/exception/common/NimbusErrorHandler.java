package com.norneno.nimbussdk.net.exception.common;

import android.support.annotation.NonNull;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.Logger;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.exception.ChallengeCaptchaException;
import com.norneno.nimbussdk.net.exception.ChallengeOtpException;

import io.reactivex.exceptions.CompositeException;

/**
 * Static helpers that turn server error codes into NimbusException and report errors from Rx
 * chains.
 */
public class NimbusErrorHandler {

    private NimbusErrorHandler() {

    }
    /**
     * Returns the response unchanged when the code is OK, so it fits in a map step. Any other
     * code, positive ones included, logs the full response JSON and throws NimbusException
     * carrying the response's error key.
     */
    public static <T extends Base_Response> T throwNimbusApiErrorIfExist(@NonNull T response) {
        int errorCode = response.getErrorCode();
        String errorKey = response.getErrorKey();
        if (errorCode != ErrorCodes.OK) {
            Logger.d("throwNimbusApiErrorIfExist", "response::" + response.toJson());
            throwExceptionByErrorCode(errorCode, errorKey, response.getErrorDetail());
        }
        return response;
    }

    /**
     * @return exception name
     */
    public static String catchError(Object error) {
        Throwable throwable;
        try {
            if (error instanceof CompositeException) {
                // Only the last exception of a composite is reported.
                throwable = (Throwable) ((CompositeException) error).getExceptions()
                        .get(((CompositeException) error).getExceptions().size() - 1);
                // Unwrapped one level so the bus receives the wrapped exception, not the wrapper.
                if (throwable instanceof NimbusInternalException) {
                    throwable = ((NimbusInternalException) throwable).getException();
                }
            } else {
                throwable = (Throwable) error;
            }
            try {
                Logger.d("catchError", "throwable -> " + throwable.getClass().getName());
            } catch (NullPointerException n) {
                n.printStackTrace();
            }
            Bus.post(throwable);
            throwable.printStackTrace();
        } catch (ClassCastException e) {
            return null;
        }
        return throwable.getClass().getName();
    }

    /**
     * Always throws. The void return only lets callers continue syntactically. A challenge the
     * service asks for ("captcha" or "otp" key) carries its state as the detail; a captcha's state is
     * also where its image is loaded from.
     */
    private static void throwExceptionByErrorCode(int errorCode, String errorKey, String errorDetail) throws RuntimeException {
        if ("captcha".equals(errorKey)) throw new ChallengeCaptchaException(errorDetail, errorDetail);
        if ("otp".equals(errorKey)) throw new ChallengeOtpException(errorDetail);
        throw new NimbusException(getExceptionEnumByErrorCode(errorCode), errorKey, errorDetail);
    }

    /**
     * Maps a raw server code to its enum. Unlisted codes such as -22, -99, -1000 and positive
     * values all become UNKNOWN_ERROR. This switch must be kept in step with ErrorCodes and
     * NimbusError.
     */
    private static NimbusError getExceptionEnumByErrorCode(int errorCode) {
        NimbusError nimbusError = NimbusError.UNKNOWN_ERROR;
        switch (errorCode) {
            case -1:
                nimbusError = NimbusError.NOT_WELL_FORMED;
                break;
            case -2:
                nimbusError = NimbusError.ACTION_PARAM_IS_MISSED;
                break;
            case -3:
                nimbusError = NimbusError.UNRECOGNIZED_ACTION;
                break;
            case -4:
                nimbusError = NimbusError.USER_ALREADY_EXISTS;
                break;
            case -5:
                nimbusError = NimbusError.STORAGE_ENGINE_RETURNS_ERROR;
                break;
            case -6:
                nimbusError = NimbusError.AUTH_FAILED;
                break;
            case -7:
                nimbusError = NimbusError.USER_NOT_EXISTS;
                break;
            case -8:
                nimbusError = NimbusError.INTERNAL_DATA_JSON_MAILFORMED;
                break;
            case -9:
                nimbusError = NimbusError.WRONG_ARGUMENTS_COUNT;
                break;
            case -10:
                nimbusError = NimbusError.INTERNAL_SERVER_ERROR;
                break;
            case -11:
                nimbusError = NimbusError.INTERNAL_FILE_SYSTEM_ERROR;
                break;
            case -12:
                nimbusError = NimbusError.INTERNAL_SENDMAIL_ERROR;
                break;
            case -13:
                nimbusError = NimbusError.TOO_MUCH_REQUESTS;
                break;
            case -14:
                nimbusError = NimbusError.ACCESS_DENIED;
                break;
            case -15:
                nimbusError = NimbusError.MAX_EMAILS_LIMIT_REACHED;
                break;
            case -16:
                nimbusError = NimbusError.DATA_TOO_LARGE;
                break;
            case -17:
                nimbusError = NimbusError.ALREADY_LOCKED;
                break;
            case -18:
                nimbusError = NimbusError.EXTERNAL_DATA_MALFORMED;
                break;
            case -19:
                nimbusError = NimbusError.NOT_FOUND;
                break;
            case -20:
                nimbusError = NimbusError.COUNT_ITEMS_QUOTA_EXCEED;
                break;
            case -21:
                nimbusError = NimbusError.ITEM_ALREADY_EXISTS;
                break;
            case -23:
                nimbusError = NimbusError.TEMPFILE_NOT_FOUND;
                break;
            case -1001:
                nimbusError = NimbusError.WRONG_CAPTCHA;
                break;
            case -24:
                nimbusError = NimbusError.USERNAME_ALREADY_EXISTS;
                break;
            case -25:
                nimbusError = NimbusError.ERROR_INVALID_USERNAME;
                break;
        }

        return nimbusError;
    }

}
