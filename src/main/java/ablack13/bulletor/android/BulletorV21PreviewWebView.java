/*
 * A WebView that loads an HTML preview page from the app's assets, drives it by evaluating
 * JavaScript command strings, and takes events back from the page through two JavaScript interface
 * objects. initHtmlContainer picks one of four asset pages by dark theme and one-column mode and
 * loads it. When the page calls onEditorLoaded, the view is marked initialised and the waiting
 * init listener is told on the UI thread. Content, margins, scroll and zoom are then pushed
 * through execCommand, and page callbacks arrive on the JavaScript bridge thread, where most are
 * posted to the UI thread before reaching their listeners. oneColumnModeManager must be set before
 * initHtmlContainer or clearScale, and scrollTopManager before loadNoteContent or any scroll-top
 * method, because neither is created here.
 */
package ablack13.bulletor.android;

import ablack13.bulletor.android.commands.ClearContentCommand;
import ablack13.bulletor.android.commands.Command;
import ablack13.bulletor.android.commands.OnScaleChangedCommand;
import ablack13.bulletor.android.commands.SetContentCommand;
import ablack13.bulletor.android.commands.SetTopMarginCommand;
import ablack13.bulletor.android.commands.SetTopScrollCommand;
import ablack13.bulletor.android.commands.ToDefaultScaleCommand;
import ablack13.bulletor.android.utils.FileWriterCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class BulletorV21PreviewWebView extends WebView implements IBulletorPreviewWebView {

    /**
     * Directory where onGetOuterHtml writes HTML dumps; setup defaults it to the external storage
     * root.
     */
    private String outputHtmlExportPath;
    /**
     * Top margin last sent with content; previewMode(false) sends it again and onTopScrollChanged
     * compares page scroll against it.
     */
    private int panelTopMargin;
    /**
     * Last scroll offset reported by the page or restored from scrollTopManager;
     * onTopScrollChanged takes its direction from the difference to this value.
     */
    private int scrollTop;
    /**
     * Position of the last ACTION_DOWN, passed as the anchor for link long-clicks.
     */
    private int lastXTouchPos, lastYTouchPos;
    /**
     * Set after a downward scroll is reported, so DOWN and UP each fire once per change of
     * direction rather than on every scroll event.
     */
    private boolean isScrollToDown = false;
    private boolean isViewInit;
    private boolean isContentLoaded;
    /**
     * Guard that makes onTopScrollChanged drop calls while one is still being handled.
     */
    private boolean isScrollRunning;
    /**
     * Set in onEditorLoaded from one-column mode; only then does a finished touch gesture trigger
     * the scale command.
     */
    private boolean isAutoScaleEnabled;
    /**
     * Raised by PreviewWebViewClient on any zoom change and cleared on the next touch-up when auto
     * scale is on.
     */
    private boolean isScaleChanged;
    private boolean isScaleImages;
    private boolean needOverlayTopMargin;
    private boolean isDarkTheme;
    /**
     * Action bar height divided by screen density, plus one; stays 0 if the theme has no
     * actionBarSize.
     */
    private float overlayTopMargin;
    /**
     * Time before which card field clicks are ignored; moved forward on every click.
     */
    private long lastCardClickTime;
    private OnImageActionListener onImageListener;
    private OnContentLoadedListener onContentLoadedListener;
    private OnInitListener initListener;
    private OnDoubleClickListener doubleClickListener;
    private OnScrollTypeListener onScrollTypeListener;
    private OnLinkClickListener onLinkClickListener;
    private OnPanelVisibilityListener panelVisibilityListener;
    private OnSaveListener onSaveListener;
    private OnCardFieldClickListener onCardFieldClickListener;
    private OnMarkListener onMarkListener;
    private ScrollTopManager scrollTopManager;
    private OneColumnModeManager oneColumnModeManager;


    public BulletorV21PreviewWebView(Context context) {
        super(context);
        setup();
    }

    public BulletorV21PreviewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Resets page zoom; in one-column mode it also posts onScaleChanged so the page re-lays out
     * after the reset has been applied.
     */
    @Override
    public void clearScale() {
        execCommand(new ToDefaultScaleCommand());

        if (isPreviewViewOneColumn()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onScaleChanged();
                }
            });
        }
    }

    /**
     * If the page is already initialised, the listener is told at once and nothing reloads;
     * otherwise the stub view is shown and the page is loaded, with readiness reported later by
     * onEditorLoaded.
     */
    public void initHtmlContainer(OnInitListener getInitListener) {

        // The background is set before the null check, so it changes even when the call then
        // throws.
        setBackgroundColor(isDarkTheme() ? getResources().getColor(R.color.crosswalk_bg_dark) : getResources().getColor(R.color.crosswalk_bg_light));
        if (getInitListener == null) throw new NullPointerException("Init listener can't be null!");

        // set init mode
        if (isViewInit())
            getInitListener.onPreviewViewReady();
        else {
            getInitListener.getStubView().setVisibility(View.VISIBLE);

            // Example: dark theme without one-column mode loads preview_as_site_dark.html.
            String url;
            if (isDarkTheme) {
                if (isPreviewViewOneColumn())
                    url = "file:///android_asset/preview_one_column_dark.html";
                else
                    url = "file:///android_asset/preview_as_site_dark.html";
            } else {
                if (isPreviewViewOneColumn())
                    url = "file:///android_asset/preview_one_column_light.html";
                else
                    url = "file:///android_asset/preview_as_site_light.html";
            }

            // The listener is stored before loadUrl so that onEditorLoaded, called by the loaded
            // page, finds it.
            setInitListener(getInitListener);
            loadUrl(url);

        }
    }

    /**
     * Sets the same flag as setIsContentLoaded.
     */
    public void setContentLoaded(boolean contentLoaded) {
        this.isContentLoaded = contentLoaded;
    }

    public boolean isDarkTheme() {
        return isDarkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.isDarkTheme = darkTheme;
    }

    /**
     * Throws NullPointerException if setOneColumnModeManager has not been called.
     */
    public boolean isInOneColumnWebViewMode() {
        return oneColumnModeManager.isInOneColumnMode();
    }

    public void invertIsInOneColumnWebViewMode() {
        oneColumnModeManager.invertIsInOneColumnMode();
    }

    public void setOneColumnModeManager(@NotNull OneColumnModeManager manager) {
        this.oneColumnModeManager = manager;
    }

    @Override
    public void setScaleImagesEnabled(boolean isEnabled) {
        isScaleImages = isEnabled;
    }

    @Override
    public void setOutputHtmlExportPath(@NotNull String path) {
        outputHtmlExportPath = path;
    }

    @Override
    public void setNeedOverlayTopMargin(boolean needOverlayTopMargin) {
        this.needOverlayTopMargin = needOverlayTopMargin;
    }

    @Override
    public void setScrollTopManager(@NotNull ScrollTopManager manager) {
        scrollTopManager = manager;
    }

    @Override
    public void setIsContentLoaded(boolean isLoaded) {
        this.isContentLoaded = isLoaded;
    }

    @Override
    public void setOnSaveContentListener(@NotNull OnSaveListener saveContentListener) {
        onSaveListener = saveContentListener;
    }

    @Override
    public void setOnCardFieldClickListener(@NotNull OnCardFieldClickListener fieldClickListener) {
        onCardFieldClickListener = fieldClickListener;
    }

    @Override
    public void setOnMarkListener(@NotNull OnMarkListener onMarkListener) {
        this.onMarkListener = onMarkListener;
    }

    /**
     * Preview mode sends a zero margin; leaving it sends the margin from the last loadNoteContent,
     * or 0 if content was never loaded.
     */
    @Override
    public void previewMode(boolean previewMode) {
        if (previewMode) {
            execCommand(new SetTopMarginCommand(0));
        } else {
            execCommand(new SetTopMarginCommand(panelTopMargin));
        }
    }

    /**
     * Only records that zoom changed; onTouchEvent sends the scale command once the gesture ends,
     * rather than on each zoom step.
     */
    private class PreviewWebViewClient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            isScaleChanged = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch position is recorded on down, and a pending zoom change is handled when the
        // gesture ends.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastXTouchPos = (int) event.getX();
                lastYTouchPos = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("onInterceptTouchEvent", "action up");
                if (isScaleChanged && isAutoScaleEnabled) {
                    onScaleChanged();
                    isScaleChanged = false;
                }
        }
        // The event is always passed on so WebView scrolling and zooming keep working.
        return super.onTouchEvent(event);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        outputHtmlExportPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Remote debugging is enabled only when DeviceUtils.isKitKat reports true and the app is
        // built debuggable.
        if (DeviceUtils.isKitKat() && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }

        // In the layout editor preview, settings and bridges are skipped.
        if (isInEditMode())
            return;

        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden.
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        // App cache limited to 8 MiB.
        getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        getSettings().setAppCachePath("/data/data/com.bvblogic.nimbusnote/NimbusNote/cache");
        getSettings().setAppCacheEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Interfaces are registered before any page loads so the page's scripts can call them from
        // the start.
        addPanelButtonsTextStylesListenerJavaScriptInterface();
        PreviewWebViewClient previewWebViewClient = new PreviewWebViewClient();
        setWebViewClient(previewWebViewClient);

        // Example: a 168 px action bar at density 3 gives 168 / 3 + 1 = 57.
        TypedValue tv = new TypedValue();
        if (this.getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            overlayTopMargin = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) / DeviceUtils.getDensity(getContext()) + 1;
        }
    }

    /**
     * Page scripts reach these objects under the names given here.
     */
    private void addPanelButtonsTextStylesListenerJavaScriptInterface() {
        addJavascriptInterface(new JSInterfaceActionCallback(), "JSInterfaceActionCallback");
        addJavascriptInterface(new JSInterfaceInitCallback(), "JSInterfaceInitCallback");
    }

    @SuppressWarnings("unused")
    private class JSInterfaceActionCallback {

        /**
         * Repeated clicks are debounced: the cutoff moves to now plus 1000 ms on every call,
         * including ignored ones. So clicks at 0, 600 and 1200 ms deliver only the first, and a
         * later click passes only once a full second has gone by since the previous one.
         */
        @JavascriptInterface
        public void onCardFieldClick(final String fieldName, final String fieldValue) {
            // ignore repeated clicks within a second
            if (onCardFieldClickListener != null && System.currentTimeMillis() > lastCardClickTime) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onCardFieldClickListener.onCardFieldClick(fieldName, fieldValue);
                    }
                });
            }
            lastCardClickTime = System.currentTimeMillis() + 1000;
        }

        @JavascriptInterface
        public void onLinkClick(final String url) {
            // Null URLs or a missing listener drop the event; the listener runs on the UI thread.
            if (url != null && onLinkClickListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onLinkClickListener.onLinkClick(url);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onLinkLockClick(final String url) {
            if (url != null && onLinkClickListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The long-click anchor is the last ACTION_DOWN position seen by
                        // onTouchEvent, not a position sent by the page.
                        onLinkClickListener.onLinkLongClick(url, lastXTouchPos, lastYTouchPos);
                    }
                });
            }
        }

        /**
         * The saved content is handed to the listener on the UI thread.
         */
        @JavascriptInterface
        public void onSaveContent(final String content) {
            if (onSaveListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSaveListener.onSaveContent(content);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onSaveContentNotSupported() {
            if (onSaveListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSaveListener.onSaveContentNotSupported();
                    }
                });
            }
        }

        /**
         * Unlike the click callbacks, panel callbacks call the listener directly on the JavaScript
         * bridge thread.
         */
        @JavascriptInterface
        public void onShowPanel() {
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onPanelVisibilityChanged(true);
            }
        }

        @JavascriptInterface
        public void onHidePanel() {
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onPanelVisibilityChanged(false);
            }
        }

        /**
         * Reports a tablet whenever DeviceUtils.isSmartScreen is false.
         */
        @JavascriptInterface
        public boolean isTablet() {
            return !DeviceUtils.isSmartScreen(getContext());
        }

        @JavascriptInterface
        public boolean isKitKat() {
            return DeviceUtils.isKitKat();
        }

        @JavascriptInterface
        public boolean isLargeScreen() {
            return DeviceUtils.isLargeScreen(getContext());
        }

        @JavascriptInterface
        public boolean isScaleImagesAvailable() {
            return isScaleImages;
        }

        /**
         * Sets the flag and calls the listener directly on the bridge thread, without posting.
         */
        @JavascriptInterface
        public void onContentLoaded() {
            isContentLoaded = true;
            Logger.d("onContentLoaded", "loaded");
            if (onContentLoadedListener != null)
                onContentLoadedListener.onContentLoaded();
        }

        @JavascriptInterface
        public void onImageClickPreview(final String path, final String[] photos) {
            Logger.d("onImageClick", "onImageClickPreview");
            // An empty path or an empty photo array ends the call with nothing delivered.
            if (path == null || TextUtils.isEmpty(path) || photos == null || photos.length == 0)
                return;

            Observable.just(photos)
                    .subscribeOn(Schedulers.newThread())
                    .map(new Function<String[], ArrayList<String>>() {
                        @Override
                        public ArrayList<String> apply(String[] strings) {
                            ArrayList<String> list = new ArrayList<String>();
                            for (int counter = 0; counter < strings.length; counter++)
                                list.add(strings[counter].replace("file://", ""));
                            return list;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<String>>() {
                        @Override
                        public void accept(ArrayList<String> allImages) {
                            if (onImageListener != null)
                                onImageListener.onImageClick(path.replace("file://", ""), allImages);
                        }
                    });
        }

        /**
         * Example with panelTopMargin 50 and a stored scroll of 100: a report of 180 gives coef
         * 80, so DOWN fires and the panel is hidden; a later 150 gives coef -30, so UP fires.
         * Nothing happens without a scroll type listener, and the stored scroll is then not
         * updated either.
         */
        @JavascriptInterface
        public void onTopScrollChanged(final int scrollTop) {
            if (!isScrollRunning && onScrollTypeListener != null) {
                isScrollRunning = true;

                final int coef = scrollTop - BulletorV21PreviewWebView.this.scrollTop;
                if (coef != 0)
                    if (panelTopMargin < scrollTop && !isScrollToDown && coef > 0) {
                        isScrollToDown = true;
                        onScrollTypeListener.onScrollTypeChanged(OnScrollTypeListener.TYPE.DOWN);
                        if (panelVisibilityListener != null) {
                            panelVisibilityListener.onPanelVisibilityChanged(false);
                        }
                    } else if (isScrollToDown && coef < 0) {
                        isScrollToDown = false;
                        onScrollTypeListener.onScrollTypeChanged(OnScrollTypeListener.TYPE.UP);
                    }

                // Stored even when coef is 0 or no direction change fired, so the next report is
                // measured from here.
                BulletorV21PreviewWebView.this.scrollTop = scrollTop;
                isScrollRunning = false;
            }


        }

        @JavascriptInterface
        public void onDoubleClick(final String caretPos, final int offset) {
            Logger.d("onDoubleClick", "onDoubleClick  cater=" + caretPos + " offset=" + offset);
            if (doubleClickListener != null)
                doubleClickListener.onDoubleClick(caretPos, offset);

        }

        /**
         * Writes the page HTML to a file named with the current millisecond in the export
         * directory, on the bridge thread.
         */
        @JavascriptInterface
        public void onGetOuterHtml(String outerHtml) {
            File outputFile = new File(outputHtmlExportPath, "NotePreviewWebView_" + System.currentTimeMillis() + ".html");
            FileWriterCompat.writeToFile(outputFile, outerHtml);
        }

        /**
         * The null checks run inside the posted runnable, on the UI thread.
         */
        @JavascriptInterface
        public void onMarkHighLight(final String[] markedItems) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (onMarkListener != null && markedItems != null)
                        onMarkListener.onMarkSearchedItems(Arrays.asList(markedItems));
                }
            });
            Log.d("onMarkHighLight", "onMarkHighLight");
        }
    }

    @SuppressWarnings("unused")
    private class JSInterfaceInitCallback {

        @JavascriptInterface
        public void onEditorLoaded() {
            BulletorV21PreviewWebView.this.onEditorLoaded();
        }
    }

    /**
     * Marks the page initialised. If a listener is waiting, it sets auto scale from one-column
     * mode, posts the ready call, and clears the listener 10 ms later so it fires for this load
     * only. The ready runnable checks for null again because it reads the field when it runs, not
     * when it is posted.
     */
    private void onEditorLoaded() {
        isViewInit = true;
        Logger.d("JSInterfaceInitCallback", "onEditorLoaded();");
        if (initListener != null) {

            isAutoScaleEnabled = isInOneColumnWebViewMode();

            post(new Runnable() {
                @Override
                public void run() {
                    if (initListener != null)
                        initListener.onPreviewViewReady();
                }
            });
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    initListener = null;
                }
            }, 10);
        }
    }

    public boolean isContentLoaded() {
        return isContentLoaded;
    }

    /**
     * Executes the command's JavaScript in the web view.
     */
    @SuppressLint("NewApi")
    @Override
    public void execCommand(Command command) {
        // The script's result is discarded because no callback is given.
        evaluateJavascript(command.getCommandLine(), null);
    }

    /**
     * Example: topPanelHeight 100 with an overlay of 57 gives panelTopMargin 157, truncated to an
     * int. The scroll comes from scrollTopManager, not from the scrollTop field.
     */
    public void loadNoteContent(int topPanelHeight, String content, String externalModuleID, String toHighLight) {
        this.panelTopMargin = topPanelHeight;

        if (needOverlayTopMargin)
            this.panelTopMargin += overlayTopMargin;

        loadText(content, panelTopMargin, getScrollTop(), toHighLight);
    }

    public void clearNoteContent() {
        execCommand(new ClearContentCommand());
    }

    public void setInitListener(OnInitListener listener) {
        initListener = listener;
    }

    public void setOnImageClickListener(OnImageActionListener listener) {
        onImageListener = listener;
    }

    public void setOnContentLoadedListener(OnContentLoadedListener listener) {
        this.onContentLoadedListener = listener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setOnScrollTypeListener(OnScrollTypeListener onScrollTypeListener) {
        this.onScrollTypeListener = onScrollTypeListener;
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setPanelVisibilityListener(OnPanelVisibilityListener panelVisibilityListener) {
        this.panelVisibilityListener = panelVisibilityListener;
    }

    @Override
    public boolean isViewInit() {
        return isViewInit;
    }

    @Override
    public void setViewInit(boolean trigger) {
        isViewInit = trigger;
    }

    @Override
    public void onDestroy() {
        // Exceptions from destroy are printed and swallowed.
        try {
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveScrollTop() {
        // Saves the last scroll the page reported or that restoreScrollTop set.
        scrollTopManager.saveScrollTop(scrollTop);
    }

    @Override
    public void restoreScrollTop() {
        // The field is always updated, but the page only gets the new scroll if it is initialised.
        // Otherwise the saved value reaches the page only through a later loadNoteContent, which
        // reads the manager itself.
        this.scrollTop = scrollTopManager.getScrollTop();
        if (isViewInit)
            execCommand(new SetTopScrollCommand(this.scrollTop));
    }

    @Override
    public int getScrollTop() {
        // Reads the manager, not the scrollTop field, so the two can differ after clearScrollTop.
        return scrollTopManager.getScrollTop();
    }

    @Override
    public void clearScrollTop() {
        // Resets only the field; the value held by scrollTopManager is kept.
        this.scrollTop = 0;
    }

    @Override
    public void onScaleChanged() {
        // The 1 ms delay sends the scale command after the current event handling ends.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                execCommand(new OnScaleChangedCommand());
            }
        }, 1);
    }

    private boolean isPreviewViewOneColumn() {
        return oneColumnModeManager.isInOneColumnMode();
    }

    public void loadText(String htmlContent, int topMargin, int topScroll, String toHighlight) {
        // The current theme goes with every content load, so a theme change takes effect on the
        // next load.
        execCommand(new SetContentCommand(htmlContent, topMargin, topScroll, toHighlight, isDarkTheme()));
    }
}
