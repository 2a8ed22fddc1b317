package com.norneno.nimbussdk.net.common;

import com.google.gson.Gson;

public abstract class Base_Response {
    public abstract int getErrorCode();
    /**
     * Null unless a subclass overrides it. The value becomes the key of the thrown
     * NimbusException.
     */
    public String getErrorKey() {
        return null;
    }

    /**
     * Null unless a subclass overrides it. The value becomes the detail of the thrown
     * NimbusException.
     */
    public String getErrorDetail() {
        return null;
    }

    /**
     * Used to log the whole response when an error code is found.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
