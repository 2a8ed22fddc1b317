/*
 * Turns URClient results into listener calls and app-wide EventBus events. handleClientError reads
 * the server's error code from a parsed IResponseObject: 0 goes to onResponseSuccessful, known
 * codes post a matching event before onResponseFailed, and responses that are not IResponseObject
 * count as success. handleVolleyError maps transport failures to local codes in the -5xx range,
 * posts an event and always reports failure. Listeners are called synchronously inside these
 * methods.
 */
package com.taldevo.nimbusnote.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.AuthorizationFailedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.CountItemsQuotaExceedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.InternalServerErrorEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.TimeoutEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UnknownHostExceptionEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UserAlreadyExistEvent;
import com.norneno.urclient.ErrorHandlerImpl;
import com.norneno.urclient.Logger;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.Response;

import de.greenrobot.event.EventBus;

public class CustomErrorHandler implements ErrorHandlerImpl {

    /**
     * Signal that the current sequence should stop; the sync methods report it when nothing is
     * left to send.
     */
    public static final int ACTION_FINISH = -911;

    public static final int OK = 0;

    public static final int VOLLEY_ERROR = 188;

    public static final int ERROR_TIMEOUT_CONNECTION = -502;
    public static final int ERROR_AUTH_FAILURE = -503;
    public static final int ERROR_PARSE_ERROR = -504;
    public static final int ERROR_NETWORK_ERROR = -505;
    public static final int ERROR_NO_CONNECTION = -506;

    /**
     * Codes from here down are compared against the error code returned by the server.
     */
    public static final int ERROR_AUTH_FAILED = -6;
    public static final int ERROR_USER_ALREADY_EXISTS = -4;
    public static final int ERROR_WRONG_ARGUMENTS_COUNT = -9;
    public static final int ERROR_COUNT_ITEMS_QUOTA_EXCEED = -20;
    public static final int ERROR_INTERNAL_SERVER_ERROR = -10;

    @Override
    public void handleClientError(Response response, OnResponseListener onResponseListener) {
        EventBus eventBus = App.getEventBus();
        // Only parsed response classes that implement IResponseObject carry a code; a String body
        // falls to the else branch and counts as success.
        if (response.getResponseObject() instanceof IResponseObject) {
            IResponseObject iResponseObject = (IResponseObject) response.getResponseObject();
            Log.d("handleClientError", "iResponseObject: " + iResponseObject.getErrorCode());

            Logger.log(getClass().getSimpleName(), "iResponseObject.getErrorCode()" + iResponseObject.getErrorCode(), true, "Auth crash");

            switch (iResponseObject.getErrorCode()) {
                case OK:
                    onResponseListener.onResponseSuccessful(response);
                    break;
                case ERROR_INTERNAL_SERVER_ERROR:
                    eventBus.post(new InternalServerErrorEvent());
                    onResponseListener.onResponseFailed(iResponseObject.getErrorCode(), "error");
                    return;
                case ERROR_WRONG_ARGUMENTS_COUNT:
                    onResponseListener.onResponseFailed(ERROR_WRONG_ARGUMENTS_COUNT, "ERROR_WRONG_ARGUMENTS_COUNT");
                    onResponseListener.onResponseFailed(iResponseObject.getErrorCode(), "error");
                    return;
                case ERROR_AUTH_FAILED:
                    eventBus.post(new AuthorizationFailedEvent());
                    onResponseListener.onResponseFailed(iResponseObject.getErrorCode(), "error");
                    return;
                case ERROR_USER_ALREADY_EXISTS:
                    eventBus.post(new UserAlreadyExistEvent());
                    onResponseListener.onResponseFailed(iResponseObject.getErrorCode(), "error");
                    return;
                // Quota exceeded is reported as ACTION_FINISH with "continue", so a listener sees
                // -911 instead of -20 and stops as on a normal finish.
                case ERROR_COUNT_ITEMS_QUOTA_EXCEED:
                    eventBus.post(new CountItemsQuotaExceedEvent());
                    onResponseListener.onResponseFailed(ACTION_FINISH, "continue");
                    return;
                case ACTION_FINISH:
                    onResponseListener.onResponseFailed(ACTION_FINISH, "continue");
                    return;
                // Unlisted codes, e.g. -7, are passed to the listener unchanged with no event
                // posted.
                default:
                    onResponseListener.onResponseFailed(iResponseObject.getErrorCode(), "error");
            }
        } else {
            onResponseListener.onResponseSuccessful(response);
        }
    }

    @Override
    public void handleVolleyError(int errorCode, VolleyError error, OnResponseListener onResponseListener) {

        EventBus eventBus = App.getEventBus();

        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // NetworkError to keep its own code.
        if (error instanceof TimeoutError) {
            errorCode = ERROR_TIMEOUT_CONNECTION;
            eventBus.post(new TimeoutEvent());
        } else if (error instanceof NoConnectionError) {
            errorCode = ERROR_NO_CONNECTION;
            eventBus.post(new UnknownHostExceptionEvent());
        } else if (error instanceof AuthFailureError) {
            errorCode = ERROR_AUTH_FAILURE;
            eventBus.post(new UnknownHostExceptionEvent());//TODO change exception
        } else if (error instanceof NetworkError) {
            errorCode = ERROR_NETWORK_ERROR;
            eventBus.post(new UnknownHostExceptionEvent());//TODO change exception
        } else if (error instanceof ParseError) {
            errorCode = ERROR_PARSE_ERROR;
            eventBus.post(new UnknownHostExceptionEvent());//TODO change exception
        }

        // Other Volley errors, such as a server error, keep the incoming errorCode and post no
        // event.
        onResponseListener.onResponseFailed(errorCode, "error");
    }
}
