package com.norneno.nimbussdk.net.exception.common;

import android.support.annotation.Nullable;

import com.norneno.nimbussdk.net.NimbusSDK;

public class NimbusException extends RuntimeException {
    private NimbusError error;
    private String key;

    public NimbusException(NimbusError error) {
        this(error, null);
    }

    /**
     * Building the message reads the user email through NimbusSDK.getAccountManager, so
     * NimbusSDK.setup must have run before any NimbusException is created.
     */
    public NimbusException(NimbusError error, String key) {
        super("name::" + error + "; errorCode::(" + error.getErrorCode() + ")_email:" + NimbusSDK.getAccountManager().getUserEmail());

        this.error = error;
        this.key = key;
    }

    public NimbusError getError() {
        return error;
    }

    /**
     * Null when created through the one-argument constructor or when the response has no error
     * key.
     */
    @Nullable
    public String getKey() {
        return key;
    }
}
