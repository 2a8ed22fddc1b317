/*
 * Stand-in for Crosswalk's XWalkResourceClient (org.xwalk:xwalk_core_library) written for this
 * build: Maven Central does not serve it. Part of the plain renderer stand-in; XWalkView asks it
 * before navigating.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /**
     * Returns true when the app handles url itself; false (the default) lets view load it.
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
