/*
 * Receives a request's outcome: the Response on success, or a status code and message on failure.
 */
package com.norneno.urclient;

public interface OnResponseListener {
    public void onResponseSuccessful(Response resp);
    public void onResponseFailed(int statusCode, String msg);
}
