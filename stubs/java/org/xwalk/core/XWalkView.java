/*
 * Stand-in for Crosswalk's XWalkView (org.xwalk:xwalk_core_library) written for this build: Maven
 * Central does not serve it. A plain stand-in for the Crosswalk renderer: the system WebView shows
 * and runs what the app loads, with the members the app calls. XWalkPreferences are applied to the
 * WebView's settings when the view is made and before each load. The system WebView exposes to
 * scripts only methods marked with android.webkit.JavascriptInterface, while the app's bridge
 * objects mark theirs with org.xwalk.core.JavascriptInterface: for each bridge name the stand-in
 * registers a Dispatcher (android-annotated) beside the object, and when a page starts and
 * finishes loading it injects a script that makes window.<name> an object with each
 * Crosswalk-annotated method, forwarding its arguments (as JSON) to the dispatcher.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XWalkView extends WebView {

    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    /** Each bridge name with the page-side script that forwards its methods to its dispatcher. */
    private final Map<String, String> bridgeScripts = new LinkedHashMap<>();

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

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        Set<String> names = new LinkedHashSet<>();
        for (Method method : object.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                names.add(JSONObject.quote(method.getName()));
            }
        }
        super.addJavascriptInterface(new Dispatcher(object), "xwalk_" + name);
        bridgeScripts.put(name, "(function(){var d=window['xwalk_" + name + "'];if(!d)return;var o={};"
                + "[" + String.join(",", names) + "].forEach(function(m){o[m]=function(){"
                + "return JSON.parse(d.invoke(m,JSON.stringify([].slice.call(arguments))))[0];};});"
                + "window['" + name + "']=o;})();");
    }

    private void injectBridges() {
        for (String script : bridgeScripts.values()) {
            evaluateJavascript(script, null);
        }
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            injectBridges();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectBridges();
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

    /**
     * What the page reaches under "xwalk_" + name: invoke(method, JSON array of arguments) invokes
     * the bridge object's Crosswalk-annotated method of that name and argument count, with each
     * argument converted to its parameter type, and answers a JSON array holding the result.
     */
    public static final class Dispatcher {

        private final Object target;

        Dispatcher(Object target) {
            this.target = target;
        }

        @android.webkit.JavascriptInterface
        public String invoke(String name, String argsJson) throws Exception {
            JSONArray args = new JSONArray(argsJson);
            for (Method method : target.getClass().getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(name) && types.length == args.length()
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = convert(args.get(i), types[i]);
                    }
                    method.setAccessible(true);
                    return new JSONArray().put(JSONObject.wrap(method.invoke(target, values))).toString();
                }
            }
            throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
        }

        private static Object convert(Object value, Class<?> type) throws JSONException {
            if (value == JSONObject.NULL) {
                return null;
            } else if (type == String.class) {
                return String.valueOf(value);
            } else if (type == int.class || type == Integer.class) {
                return ((Number) value).intValue();
            } else if (type.isArray()) {
                JSONArray items = (JSONArray) value;
                Object array = Array.newInstance(type.getComponentType(), items.length());
                for (int i = 0; i < items.length(); i++) {
                    Array.set(array, i, convert(items.get(i), type.getComponentType()));
                }
                return array;
            }
            return value;
        }
    }
}
