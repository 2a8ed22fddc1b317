/*
 * Stand-in for Crosswalk's XWalkView (org.xwalk:xwalk_core_library) written for this build: Maven
 * Central does not serve it. A plain stand-in for the Crosswalk renderer: the system WebView shows
 * and runs what the app loads, with the members the app calls. XWalkPreferences are applied to the
 * WebView's settings when the view is made and before each load. Unlike Crosswalk, the system
 * WebView exposes to scripts only methods marked with android.webkit.JavascriptInterface, so bridge
 * objects whose methods carry org.xwalk.core.JavascriptInterface are registered but their methods
 * are not reachable from pages.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new Bridge());
        if (!isInEditMode()) {
            applyPreferences();
        }
    }

    /**
     * Loads url, or, when content is given, shows content with url as its base address.
     */
    public void load(String url, String content) {
        applyPreferences();
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    private void applyPreferences() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(XWalkPreferences.getBooleanValue(XWalkPreferences.ENABLE_JAVASCRIPT, true));
        settings.setJavaScriptCanOpenWindowsAutomatically(
                XWalkPreferences.getBooleanValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true));
        settings.setSupportMultipleWindows(
                XWalkPreferences.getBooleanValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, false));
        settings.setAllowUniversalAccessFromFileURLs(
                XWalkPreferences.getBooleanValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, false));
        if (XWalkPreferences.getBooleanValue(XWalkPreferences.REMOTE_DEBUGGING, false)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /** Hands the WebView's navigation and scale events to the Crosswalk-style clients. */
    private class Bridge extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverride(request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverride(url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (uiClient != null) {
                uiClient.onScaleChanged(XWalkView.this, oldScale, newScale);
            }
        }

        private boolean shouldOverride(String url) {
            return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }
    }
}
