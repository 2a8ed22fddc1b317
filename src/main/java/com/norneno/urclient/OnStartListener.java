package com.norneno.urclient;

/**
 * Has a single method, so a lambda can stand in for it.
 */
public interface OnStartListener {
    /**
     * Delivers response on start
     */
    public void onRequestStart();
}
