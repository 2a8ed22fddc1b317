/*
 * Turns service responses into exceptions and routes caught errors. throwNimbusApiErrorIfExist
 * passes an OK response through unchanged and throws for any other code. It throws a challenge
 * exception when the error key is "captcha" or "otp", and otherwise a NimbusException whose
 * NimbusError comes from a code lookup. catchError works on the receiving side: it unwraps an
 * error, logs it, posts it on the Bus and returns its class name. The class holds no state, and
 * its private constructor keeps it from being instantiated.
 */
package com.norneno.nimbussdk.net.exception.common;

import android.support.annotation.NonNull;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.Logger;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.exception.ChallengeCaptchaException;
import com.norneno.nimbussdk.net.exception.ChallengeOtpException;

import io.reactivex.exceptions.CompositeException;

public class NimbusErrorHandler {

    private NimbusErrorHandler() {

    }
    /**
     * Returns the same instance on success, so it can sit inside a call chain; otherwise it logs
     * the whole response as JSON and throws. For example, code -19 with key null and detail "abc"
     * throws NimbusException(NOT_FOUND, null, "abc").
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
            // RxJava's CompositeException is reduced to its last inner exception. If that one is a
            // NimbusInternalException, the throwable it wraps is used instead. Only this branch
            // unwraps; a NimbusInternalException passed directly is posted as it is.
            if (error instanceof CompositeException) {
                throwable = ((CompositeException) error).getExceptions()
                        .get(((CompositeException) error).getExceptions().size() - 1);
                if (throwable instanceof NimbusInternalException) {
                    throwable = ((NimbusInternalException) throwable).getException();
                }
            } else {
                // A non-Throwable argument makes this cast throw ClassCastException, which the
                // outer catch turns into a null return with nothing logged or posted. A null
                // argument passes the cast unchanged.
                throwable = (Throwable) error;
            }
            try {
                // Catching NullPointerException here covers a null throwable, such as a
                // NimbusInternalException that wrapped null, so a failed log line does not prevent
                // posting.
                Logger.d("catchError", "throwable -> " + throwable.getClass().getName());
            } catch (NullPointerException n) {
                n.printStackTrace();
            }
            // Bus subscribers receive the unwrapped throwable, not the composite.
            Bus.post(throwable);
            throwable.printStackTrace();
        } catch (ClassCastException e) {
            return null;
        }
        // Returns the fully qualified class name, e.g.
        // "com.norneno.nimbussdk.net.exception.common.NimbusException".
        return throwable.getClass().getName();
    }

    /**
     * Always throws. The void return only lets callers continue syntactically. A challenge the
     * service asks for ("captcha" or "otp" key) carries its state as the detail; a captcha's state is
     * also where its image is loaded from.
     */
    private static void throwExceptionByErrorCode(int errorCode, String errorKey, String errorDetail) throws RuntimeException {
        // The key checks come before the code lookup, so a "captcha" or "otp" key wins over any
        // error code. For a captcha, the detail is passed as both constructor arguments.
        if ("captcha".equals(errorKey)) throw new ChallengeCaptchaException(errorDetail, errorDetail);
        if ("otp".equals(errorKey)) throw new ChallengeOtpException(errorDetail);
        throw new NimbusException(getExceptionEnumByErrorCode(errorCode), errorKey, errorDetail);
    }

    /**
     * Maps each ErrorCodes constant to the NimbusError of the same name. Codes without a case fall
     * back to UNKNOWN_ERROR: -1000 itself, -99 (so FACEBOOK_PHONE never comes from here), and any
     * unlisted value such as -22. OK never reaches this method because the caller checks it first.
     */
    private static NimbusError getExceptionEnumByErrorCode(int errorCode) {
        NimbusError nimbusError = NimbusError.UNKNOWN_ERROR;
        switch (errorCode) {
            case ErrorCodes.NOT_WELL_FORMED:
                nimbusError = NimbusError.NOT_WELL_FORMED;
                break;
            case ErrorCodes.ACTION_PARAM_IS_MISSED:
                nimbusError = NimbusError.ACTION_PARAM_IS_MISSED;
                break;
            case ErrorCodes.UNRECOGNIZED_ACTION:
                nimbusError = NimbusError.UNRECOGNIZED_ACTION;
                break;
            case ErrorCodes.USER_ALREADY_EXISTS:
                nimbusError = NimbusError.USER_ALREADY_EXISTS;
                break;
            case ErrorCodes.STORAGE_ENGINE_RETURNS_ERROR:
                nimbusError = NimbusError.STORAGE_ENGINE_RETURNS_ERROR;
                break;
            case ErrorCodes.AUTH_FAILED:
                nimbusError = NimbusError.AUTH_FAILED;
                break;
            case ErrorCodes.USER_NOT_EXISTS:
                nimbusError = NimbusError.USER_NOT_EXISTS;
                break;
            case ErrorCodes.INTERNAL_DATA_JSON_MAILFORMED:
                nimbusError = NimbusError.INTERNAL_DATA_JSON_MAILFORMED;
                break;
            case ErrorCodes.WRONG_ARGUMENTS_COUNT:
                nimbusError = NimbusError.WRONG_ARGUMENTS_COUNT;
                break;
            case ErrorCodes.INTERNAL_SERVER_ERROR:
                nimbusError = NimbusError.INTERNAL_SERVER_ERROR;
                break;
            case ErrorCodes.INTERNAL_FILE_SYSTEM_ERROR:
                nimbusError = NimbusError.INTERNAL_FILE_SYSTEM_ERROR;
                break;
            case ErrorCodes.INTERNAL_SENDMAIL_ERROR:
                nimbusError = NimbusError.INTERNAL_SENDMAIL_ERROR;
                break;
            case ErrorCodes.TOO_MUCH_REQUESTS:
                nimbusError = NimbusError.TOO_MUCH_REQUESTS;
                break;
            case ErrorCodes.ACCESS_DENIED:
                nimbusError = NimbusError.ACCESS_DENIED;
                break;
            case ErrorCodes.MAX_EMAILS_LIMIT_REACHED:
                nimbusError = NimbusError.MAX_EMAILS_LIMIT_REACHED;
                break;
            case ErrorCodes.DATA_TOO_LARGE:
                nimbusError = NimbusError.DATA_TOO_LARGE;
                break;
            case ErrorCodes.ALREADY_LOCKED:
                nimbusError = NimbusError.ALREADY_LOCKED;
                break;
            case ErrorCodes.EXTERNAL_DATA_MALFORMED:
                nimbusError = NimbusError.EXTERNAL_DATA_MALFORMED;
                break;
            case ErrorCodes.NOT_FOUND:
                nimbusError = NimbusError.NOT_FOUND;
                break;
            case ErrorCodes.COUNT_ITEMS_QUOTA_EXCEED:
                nimbusError = NimbusError.COUNT_ITEMS_QUOTA_EXCEED;
                break;
            case ErrorCodes.ITEM_ALREADY_EXISTS:
                nimbusError = NimbusError.ITEM_ALREADY_EXISTS;
                break;
            case ErrorCodes.TEMPFILE_NOT_FOUND:
                nimbusError = NimbusError.TEMPFILE_NOT_FOUND;
                break;
            case ErrorCodes.WRONG_CAPTCHA:
                nimbusError = NimbusError.WRONG_CAPTCHA;
                break;
            case ErrorCodes.USERNAME_ALREADY_EXISTS:
                nimbusError = NimbusError.USERNAME_ALREADY_EXISTS;
                break;
            case ErrorCodes.ERROR_INVALID_USERNAME:
                nimbusError = NimbusError.ERROR_INVALID_USERNAME;
                break;
        }

        return nimbusError;
    }

}
