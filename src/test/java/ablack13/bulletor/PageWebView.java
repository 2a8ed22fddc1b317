package ablack13.bulletor;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web view that runs the app's own pages, where Robolectric's runs no script: the page that
 * loadUrl names is read from the app's assets, and its script runs in Rhino over a small document
 * that holds the page's elements by id, with the bridges the view registered as its globals (of the
 * editing commands, only insertHTML changes it: it adds to the body's end; images are found by
 * their src). It loads as a page does, after loadUrl returns; each script the view evaluates then
 * runs in it.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    private static final String DOCUMENT = String.join("\n",
            "function El() { this.style = {}; this.classList = {toggle: function () {}}; this.value = ''; this.innerHTML = ''; }",
            "El.prototype.addEventListener = function (type, listener) { this['on' + type] = listener; };",
            "El.prototype.focus = function () {};",
            "El.prototype.querySelectorAll = function (selector) {",
            "    var found = [], img = /<img\\b[^>]*?\\bsrc=\"([^\"]*)\"/gi, m;",
            "    while (selector === 'img' && (m = img.exec(this.innerHTML))) found.push(new Img(m[1]));",
            "    return found; };",
            "function Img(src) { this.style = {}; this.getAttribute = function () { return src; }; }",
            "Object.defineProperty(El.prototype, 'innerText', {get: function () {",
            "    return this.innerHTML.replace(/<br\\s*\\/?>|<\\/(div|p|li)>/gi, '\\n').replace(/<[^>]*>/g, ''); }});",
            "var window = this, document = new El(), elements = {};",
            "document.body = new El();",
            "document.getElementById = function (id) { return elements[id] || null; };",
            "document.execCommand = function (command, ui, value) {",
            "    if (command === 'insertHTML') elements.content.innerHTML += value; };",
            "window.addEventListener = El.prototype.addEventListener;",
            "window.scrollTo = window.setInterval = window.clearInterval = function () {};");

    private Scriptable page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        String html = asset(url.replace("file:///android_asset/", ""));
        Context js = enter();
        try {
            page = js.initStandardObjects();
            for (String name : new String[]{"JSInterfaceInitCallback", "JSInterfaceActionCallback"}) {
                ScriptableObject.putProperty(page, name, bridge(getJavascriptInterface(name)));
            }
            js.evaluateString(page, DOCUMENT, "document", 1, null);
            for (Matcher id = Pattern.compile(" id=\"(\\w+)\"").matcher(html); id.find(); ) {
                js.evaluateString(page, "elements." + id.group(1) + " = new El();", "page", 1, null);
            }
            for (Matcher src = Pattern.compile("<script src=\"([^\"]+)\"").matcher(html); src.find(); ) {
                js.evaluateString(page, asset(src.group(1)), src.group(1), 1, null);
            }
        } finally {
            Context.exit();
        }
        new Handler(Looper.getMainLooper()).post(() -> run("window.onload();"));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (page != null) {
            run(script);
        }
    }

    /** The note's body as the page holds it. */
    public String body() {
        return (String) run("content.innerHTML");
    }

    /** The writer types a title and a body into the editor's page. */
    public void type(String title, String html) {
        ScriptableObject.putProperty(page, "typedTitle", title);
        ScriptableObject.putProperty(page, "typedHtml", html);
        run("title.value = typedTitle; content.innerHTML = typedHtml; content.oninput({});");
    }

    public Object run(String script) {
        Context js = enter();
        try {
            return Context.jsToJava(js.evaluateString(page, script, "command", 1, null), Object.class);
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context js = Context.enter();
        js.setOptimizationLevel(-1);
        js.setLanguageVersion(Context.VERSION_ES6);
        return js;
    }

    private static String asset(String name) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new AssertionError("the app has no page " + name, e);
        }
    }

    /** A bridge object as the page sees it: each name is a function calling the view's method. */
    private static Scriptable bridge(Object target) {
        return new ScriptableObject() {
            @Override
            public String getClassName() {
                return "Bridge";
            }

            @Override
            public Object get(String name, Scriptable start) {
                return new BaseFunction() {
                    @Override
                    public Object call(Context js, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return invoke(target, name, args);
                    }
                };
            }
        };
    }

    /** As the web view does: only a method marked for pages, of that name and that many arguments. */
    private static Object invoke(Object target, String name, Object[] args) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (method.isAnnotationPresent(android.webkit.JavascriptInterface.class)
                    || method.isAnnotationPresent(org.xwalk.core.JavascriptInterface.class))) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = Context.jsToJava(args[i], method.getParameterTypes()[i]);
                }
                method.setAccessible(true);
                try {
                    Object result = method.invoke(target, values);
                    return result == null ? Undefined.instance : result;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("the page calls " + name + " with " + args.length + " arguments: its view has no such method");
    }
}
