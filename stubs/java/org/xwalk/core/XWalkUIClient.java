/*
 * Stand-in for Crosswalk's XWalkUIClient (org.xwalk:xwalk_core_library) written for this build:
 * Maven Central does not serve it. Part of the plain renderer stand-in; XWalkView calls
 * onScaleChanged when its page scale changes.
 */
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }

    /** Called after the page scale of view changed from oldScale to newScale. */
    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }
}
