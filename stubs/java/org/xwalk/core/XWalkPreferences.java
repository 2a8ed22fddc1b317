/*
 * Stand-in for Crosswalk's XWalkPreferences (org.xwalk:xwalk_core_library) written for this build:
 * Maven Central does not serve it. Part of the plain renderer stand-in: process-wide switches that
 * XWalkView maps onto the system WebView's settings.
 */
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public final class XWalkPreferences {

    static final String ENABLE_JAVASCRIPT = "enable-javascript";
    static final String REMOTE_DEBUGGING = "remote-debugging";
    static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
    static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";
    static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";

    private static final Map<String, Boolean> VALUES = new HashMap<>();

    private XWalkPreferences() {
    }

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    static synchronized boolean getBooleanValue(String key, boolean defaultValue) {
        Boolean value = VALUES.get(key);
        return value == null ? defaultValue : value;
    }
}
