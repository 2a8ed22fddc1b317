/*
 * Shows note HTML inside a Crosswalk view by loading a local asset page and exchanging calls with
 * its scripts in both directions: Java sends Command objects as JavaScript through execCommand,
 * and page scripts call back through two registered JavaScript interfaces. A OneColumnModeManager
 * and a ScrollTopManager must be set before most methods run, since they are used without null
 * checks. initHtmlContainer loads one of four asset pages, chosen by theme and column mode. The
 * page's onEditorLoaded marks the view ready and notifies the pending init listener once; after
 * that, loadNoteContent pushes content and onContentLoaded reports it. The scroll position,
 * scale-change flags and top margin are shared between touch handling, script callbacks and
 * command methods.
 */
package ablack13.bulletor.xwalk;

import ablack13.blackhole_core.utils.Logger;
import ablack13.bulletor.android.IBulletorPreviewWebView;
import ablack13.bulletor.android.commands.ClearContentCommand;
import ablack13.bulletor.android.commands.Command;
import ablack13.bulletor.android.commands.OnScaleChangedCommand;
import ablack13.bulletor.android.commands.SetContentCommand;
import ablack13.bulletor.android.commands.SetTopScrollCommand;
import ablack13.bulletor.android.commands.ToDefaultScaleCommand;
import ablack13.bulletor.android.utils.DeviceUtils;
import ablack13.bulletor.android.utils.FileWriterCompat;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class BulletorV14PreviewWebView extends XWalkView implements IBulletorPreviewWebView {
    /**
     * Only onEditorLoaded sets this to true. It decides whether initHtmlContainer reuses the
     * loaded page and whether restoreScrollTop sends a scroll command.
     */
    private boolean isViewInit;
    private boolean isContentLoaded;
    private boolean isDarkTheme;
    private boolean needOverlayTopMargin;
    /**
     * Guard inside onTopScrollChanged; it is set and cleared within the same call.
     */
    private boolean isScrollRunning;
    /**
     * Last scroll direction reported to the listener, so that DOWN and UP are each sent only once
     * per change of direction.
     */
    private boolean isScrollToDown = false;
    private boolean isScaleImages;
    /**
     * Fixed in onEditorLoaded from the one-column mode. Together with isScaleChanged it decides
     * whether a touch-up sends OnScaleChangedCommand.
     */
    private boolean isAutoScaleEnabled;
    /**
     * Set by UiClient when the page scale changes, and cleared on the next touch-up that acts on
     * it.
     */
    private boolean isScaleChanged;

    /**
     * Directory where onGetOuterHtml writes its files; it defaults to the external storage root.
     */
    private String outputHtmlExportPath;

    /**
     * Top offset sent with the content, and also the scroll threshold that onTopScrollChanged must
     * pass before DOWN is reported.
     */
    private int panelTopMargin;
    /**
     * Action bar height in density-independent units plus one. It stays zero when the theme
     * attribute does not resolve.
     */
    private float overlayTopMargin;
    /**
     * Last scroll value reported by the page. It is separate from the value kept by
     * scrollTopManager.
     */
    private int scrollTop;

    private ScrollTopManager scrollTopManager;
    private OneColumnModeManager oneColumnModeManager;

    private OnLinkClickListener onLinkClickListener;
    private OnPanelVisibilityListener panelVisibilityListener;
    private OnImageActionListener onImageListener;
    private OnContentLoadedListener onContentLoadedListener;
    private OnDoubleClickListener doubleClickListener;
    private OnScrollTypeListener onScrollTypeListener;
    private OnInitListener initListener;

    public BulletorV14PreviewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Called from the constructor. In the layout editor it only sets the export path and skips the
     * interfaces, clients and margin lookup.
     */
    private void setup() {
        outputHtmlExportPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (!isInEditMode()) {
            addPanelButtonsTextStylesListenerJavaScriptInterface();
            setUIClient(new UiClient(this));
            setResourceClient(new RManager(this));

            TypedValue tv = new TypedValue();
            if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                // For example, an action bar of 168 px at density 3 gives 168 / 3 + 1 = 57.
                overlayTopMargin = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) / DeviceUtils.getDensity(getContext()) + 1;
            }
        }
    }

    private void addPanelButtonsTextStylesListenerJavaScriptInterface() {
        // Page scripts must call these exact names to reach the callback objects below.
        addJavascriptInterface(new JSInterfaceActionCallback(), "JSInterfaceActionCallback");
        addJavascriptInterface(new JSInterfaceInitCallback(), "JSInterfaceInitCallback");
    }

    @Override
    public void setContentLoaded(boolean loaded) {
        isContentLoaded = loaded;
    }

    @Override
    public void setDarkTheme(boolean dark) {
        isDarkTheme = dark;
    }

    @Override
    public boolean isInOneColumnWebViewMode() {
        // Throws if setOneColumnModeManager has not been called yet.
        return oneColumnModeManager.isInOneColumnMode();
    }

    @Override
    public void invertIsInOneColumnWebViewMode() {
        oneColumnModeManager.invertIsInOneColumnMode();
    }

    @Override
    public void setOneColumnModeManager(@NotNull OneColumnModeManager oneColumnModeManager) {
        this.oneColumnModeManager = oneColumnModeManager;
    }

    @Override
    public void setScaleImagesEnabled(boolean enabled) {
        isScaleImages = enabled;
    }

    @Override
    public void setOutputHtmlExportPath(@NotNull String path) {
        outputHtmlExportPath = path;
    }

    @Override
    public void setNeedOverlayTopMargin(boolean overlay) {
        needOverlayTopMargin = overlay;
    }

    @Override
    public void setScrollTopManager(@NotNull ScrollTopManager scrollTopManager) {
        this.scrollTopManager = scrollTopManager;
    }

    @Override
    public boolean isDarkTheme() {
        return isDarkTheme;
    }

    @Override
    public void setInitListener(OnInitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public void setOnImageClickListener(OnImageActionListener listener) {
        onImageListener = listener;
    }

    @Override
    public void setOnContentLoadedListener(OnContentLoadedListener listener) {
        onContentLoadedListener = listener;
    }

    @Override
    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public void setOnScrollTypeListener(OnScrollTypeListener listener) {
        onScrollTypeListener = listener;
    }

    @Override
    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    @Override
    public void setPanelVisibilityListener(OnPanelVisibilityListener panelVisibilityListener) {
        this.panelVisibilityListener = panelVisibilityListener;
    }

    @Override
    public void execCommand(Command cmd) {
        // The result of the script is discarded, because no callback is given.
        evaluateJavascript(cmd.getCommandLine(), null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Logger.d("onInterceptTouchEvent", "action up");
                // Acts only on finger up. Once a pinch has changed the scale and auto-scale is on,
                // the page is told once and the flag is reset, so later taps do not send the
                // command again.
                if (isScaleChanged && isAutoScaleEnabled) {
                    onScaleChanged();
                    isScaleChanged = false;
                }

                break;
        }
        // Always defers to the superclass, so touch interception itself is unchanged.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onScaleChanged() {
        // The 1 ms delay moves the command behind the messages already queued on the view.
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        execCommand(new OnScaleChangedCommand());
                    }
                },
                1
        );
    }

    @Override
    public void saveScrollTop() {
        // Saves the last page-reported value held in the field, not the manager's current value.
        scrollTopManager.saveScrollTop(scrollTop);
    }

    @Override
    public int getScrollTop() {
        // Reads the manager's saved value, not the scrollTop field.
        return scrollTopManager.getScrollTop();
    }

    @Override
    public void clearScrollTop() {
        // Resets only the local field; the value saved in scrollTopManager is left untouched.
        scrollTop = 0;
    }

    @Override
    public void restoreScrollTop() {
        // Copies the saved value into the field even when the page is not ready; the scroll
        // command is sent only once it is.
        scrollTop = getScrollTop();
        if (isViewInit()) execCommand(new SetTopScrollCommand(scrollTop));
    }

    @Override
    public boolean isViewInit() {
        return isViewInit;
    }

    @Override
    public void setViewInit(boolean viewInit) {
        isViewInit = viewInit;
    }

    @Override
    public void clearScale() {
        execCommand(new ToDefaultScaleCommand());
        // In one-column mode, a scale-changed notice is queued after the reset, with a further 1
        // ms delay added inside onScaleChanged.
        if (isPreviewViewOneColumn())
            post(
                    new Runnable() {
                        @Override
                        public void run() {
                            onScaleChanged();
                        }
                    }
            );
    }

    @Override
    public void initHtmlContainer(OnInitListener listener) {
        // The background is set before the null check, so it changes even when the method then
        // throws.
        setBackgroundColor(isDarkTheme() ? getResources().getColor(R.color.crosswalk_bg_dark) : getResources().getColor(R.color.crosswalk_bg_light));

        if (listener == null) throw new NullPointerException("Init listener can't be null!");

        // An already initialised view calls the listener synchronously and does not store it.
        if (isViewInit()) {
            listener.onPreviewViewReady();
        } else {
            listener.getStubView().setVisibility(View.VISIBLE);

            // For example, dark theme in one-column mode loads preview_one_column_dark.html.
            String path;
            if (isDarkTheme()) {
                if (isPreviewViewOneColumn()) {
                    path = "file:///android_asset/preview_one_column_dark.html";
                } else {
                    path = "file:///android_asset/preview_as_site_dark.html";
                }
            } else {
                if (isPreviewViewOneColumn()) {
                    path = "file:///android_asset/preview_one_column_light.html";
                } else {
                    path = "file:///android_asset/preview_as_site_light.html";
                }
            }
            // Stored so that onEditorLoaded can notify it once the page is ready.
            setInitListener(listener);
            // Stays uninitialised until onEditorLoaded reports that the page scripts are ready.
            setViewInit(false);
            loadUrl(path);
        }
    }

    @Override
    public boolean isContentLoaded() {
        return isContentLoaded;
    }

    @Override
    public void setIsContentLoaded(boolean loaded) {
        isContentLoaded = loaded;
    }

    private boolean isPreviewViewOneColumn() {
        return oneColumnModeManager.isInOneColumnMode();
    }

    @Override
    public void loadNoteContent(int topPanelHeight, String text, String id) {
        // For example, a panel height of 100 with an overlay margin of 57 gives 157. The compound
        // assignment truncates any fractional part of the float margin.
        panelTopMargin = topPanelHeight;
        if (needOverlayTopMargin) panelTopMargin += overlayTopMargin;
        // The starting scroll comes from scrollTopManager, not from the scrollTop field.
        loadText(text, panelTopMargin, getScrollTop());
    }

    @Override
    public void clearNoteContent() {
        execCommand(new ClearContentCommand());
    }

    @Override
    public void loadText(String htmlText, int topMargin, int topScroll) {
        execCommand(new SetContentCommand(htmlText, topMargin, topScroll));
    }

    private class RManager extends XWalkResourceClient {
        public RManager(XWalkView view) {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            return url == null || !url.contains("file://") || super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Only records that a scale change happened; ACTION_UP in onInterceptTouchEvent acts on it.
     */
    private class UiClient extends XWalkUIClient {
        public UiClient(XWalkView view) {
            super(view);
        }

        /**
         * Tell the client that a web html scale has changed.
         *
         * @param view  The XWalkView that initiates the callback.
         * @param oldScale The old html scale factor.
         * @param newScale The new html scale factor.
         */
        @Override
        public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            isScaleChanged = true;
        }
    }

    /**
     * Methods called by page scripts. Those that notify listeners post the call so it runs on the
     * UI thread, while the query methods return their value directly.
     */
    private class JSInterfaceActionCallback {
        @JavascriptInterface
        public void onLinkClick(final String url) {
            if (url != null && onLinkClickListener != null) {
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                onLinkClickListener.onLinkClick(url);
                            }
                        }
                );
            }
        }

        @JavascriptInterface
        public void onShowPanel() {
            if (panelVisibilityListener != null) {
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                panelVisibilityListener.onPanelVisibilityChanged(true);
                            }
                        }
                );
            }
        }

        @JavascriptInterface
        public void onHidePanel() {
            if (panelVisibilityListener != null) {
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                panelVisibilityListener.onPanelVisibilityChanged(false);
                            }
                        }
                );
            }
        }

        @JavascriptInterface
        public boolean isTablet() {
            // Reports a tablet whenever DeviceUtils does not classify the screen as a smart
            // screen.
            return !DeviceUtils.isSmartScreen(getContext());
        }

        @JavascriptInterface
        public boolean isLargeScreen() {
            return DeviceUtils.isLargeScreen(getContext());
        }

        @JavascriptInterface
        public boolean isScaleImagesAvailable() {
            return isScaleImages;
        }

        @JavascriptInterface
        public void onContentLoaded() {
            // The flag is set immediately, while the listener is called only after a 50 ms delay.
            isContentLoaded = true;
            Logger.d("onContentLoaded", "loaded");
            postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (onContentLoadedListener != null)
                                onContentLoadedListener.onContentLoaded();
                        }
                    },
                    50
            );
        }

        @JavascriptInterface
        public void onImageClickPreview(final String path, final String[] resourcesArray) {
            Logger.d("onImageClick", "onImageClickPreview");
            // Needs a non-empty path and at least one resource; otherwise nothing happens.
            if (path != null && !TextUtils.isEmpty(path) && resourcesArray != null && resourcesArray.length != 0) {
                // The strings are converted on a new thread and the result is delivered on the
                // main thread, so the listener runs on the UI thread.
                Observable
                        .just(resourcesArray)
                        .subscribeOn(Schedulers.newThread())
                        .map(
                                new Function<String[], ArrayList<String>>() {
                                    @Override
                                    public ArrayList<String> apply(String[] strings) throws Exception {
                                        ArrayList<String> actualImages = new ArrayList<>();
                                        for (int i = 0; i < strings.length; i++) {
                                            actualImages.add(strings[i].replace("file://", ""));
                                        }
                                        return actualImages;
                                    }
                                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<ArrayList<String>>() {
                                    @Override
                                    public void accept(ArrayList<String> actualImages) throws Exception {
                                        if (onImageListener != null)
                                            onImageListener.onImageClick(path.replace("file://", ""), actualImages);
                                    }
                                });
            }
        }

        @JavascriptInterface
        public void onTopScrollChanged(int topScroll) {
            // Without a scroll listener, nothing is tracked at all, so scrollTop stays at its old
            // value.
            if (!isScrollRunning && onScrollTypeListener != null) {
                isScrollRunning = true;
                int dTopScroll = topScroll - scrollTop;
                if (dTopScroll != 0) {
                    // Trace with scrollTop 0, panelTopMargin 157 and topScroll 200: the difference
                    // is 200, which is positive, and 200 passes 157, so DOWN is sent once. A later
                    // 180 gives -20 while moving down, so UP is sent.
                    if (panelTopMargin < topScroll && !isScrollToDown && dTopScroll > 0) {
                        isScrollToDown = true;
                        post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        onScrollTypeListener.onScrollTypeChanged(OnScrollTypeListener.TYPE.DOWN);
                                    }
                                });
                    } else if (isScrollToDown && dTopScroll < 0) {
                        isScrollToDown = false;
                        post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The nested post delays UP by one further pass through
                                        // the message queue.
                                        post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onScrollTypeListener.onScrollTypeChanged(OnScrollTypeListener.TYPE.UP);
                                                    }
                                                });
                                    }
                                });
                    }
                }
                // Updated on every tracked call, including ones with no difference or no change of
                // direction.
                scrollTop = topScroll;
                isScrollRunning = false;
            }
        }

        @JavascriptInterface
        public void onDoubleClick() {
            if (doubleClickListener != null)
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                doubleClickListener.onDoubleClick();
                            }
                        }
                );
        }

        @JavascriptInterface
        public void onGetOuterHtml(String outerHtml) {
            // One new file per call, named with the current time in milliseconds, for example
            // NotePreviewXwalkView_<millis>.html, inside outputHtmlExportPath.
            File file = new File(outputHtmlExportPath,
                    "NotePreviewXwalkView_" + System.currentTimeMillis() + ".html");
            FileWriterCompat.writeToFile(file, outerHtml);
        }
    }

    /**
     * Receives the page's ready signal that completes the initHtmlContainer sequence.
     */
    private class JSInterfaceInitCallback {
        @JavascriptInterface
        public void onEditorLoaded() {
            // The view is marked ready even when no init listener is pending.
            isViewInit = true;
            Logger.d("JSInterfaceInitCallback", "onEditorLoaded();");
            if (initListener != null) {
                // Auto-scale is decided only when a listener is pending, so a repeat signal
                // without one leaves it unchanged.
                isAutoScaleEnabled = isInOneColumnWebViewMode();
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The listener is cleared 10 ms later, so each stored listener
                                // fires at most once; the repeated check covers it being cleared
                                // first.
                                if (initListener != null)
                                    initListener.onPreviewViewReady();
                            }
                        }
                );

                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                initListener = null;
                            }
                        },
                        10
                );
            }
        }
    }
}
