/*
 * Unchecked exception for a service error, holding the NimbusError plus the optional key and
 * detail taken from the response.
 */
package com.norneno.nimbussdk.net.exception.common;

import android.support.annotation.Nullable;

import com.norneno.nimbussdk.net.NimbusSDK;

public class NimbusException extends RuntimeException {
    private NimbusError error;
    private String key;
    private String detail;

    public NimbusException(NimbusError error) {
        this(error, null);
    }

    public NimbusException(NimbusError error, String key) {
        // The message names the error, its code and the account's email, e.g. "name::NOT_FOUND;
        // errorCode::(-19)_email:...". Building it calls NimbusSDK.getAccountManager(), so every
        // NimbusException depends on the account manager being obtainable, which needs
        // NimbusSDK.setup to have run.
        super("name::" + error + "; errorCode::(" + error.getErrorCode() + ")_email:" + NimbusSDK.getAccountManager().getUserEmail());

        this.error = error;
        this.key = key;
    }

    public NimbusException(NimbusError error, String key, String detail) {
        // The detail is set after delegating, so the one- and two-argument constructors leave it
        // null.
        this(error, key);
        this.detail = detail;
    }

    public NimbusError getError() {
        return error;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    /**
     * What the error is about, e.g. the global id of a missing folder; null when the response
     * names nothing.
     */
    @Nullable
    public String getDetail() {
        return detail;
    }
}
