/*
 * Declares two hooks that report failures to the caller's OnResponseListener, one given a Response
 * and one given a status code and a VolleyError.
 */
package com.norneno.urclient;

import com.android.volley.VolleyError;

public interface ErrorHandlerImpl {
    void handleClientError(Response response, OnResponseListener caller);
    void handleVolleyError(int statusCode, VolleyError volleyError, OnResponseListener caller);
}
