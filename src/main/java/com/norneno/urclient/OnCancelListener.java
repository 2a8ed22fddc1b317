package com.norneno.urclient;

/**
 * Has a single method, so it can be implemented with a lambda.
 */
public interface OnCancelListener {
    /**
     * Delivers response on canceled
     */
    void onResponseCancelListener();
}
