/*
 * An XWalkView hosting the nicEdit page, with a script bridge in both directions. Outgoing,
 * execCommand hands Command lines to a CommandExecutor. Incoming, the page calls PanelCallbacks
 * methods under the name PanelCallback, and these forward to the PanelCallbacksListener. Setup
 * order: the constructor registers the bridge and the executor, the host sets a listener, then
 * initEditor loads the page and loadContent fills it. Style reports are throttled: a report
 * arriving more than 500 ms after the previous one schedules one follow-up style query, and closer
 * reports skip it.
 */
package com.taldevo.norneno.scieditor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import ablack13.bulletor.android.commands.AddImageClickListenersCommand;
import ablack13.bulletor.android.commands.Command;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class SciEditorView extends XWalkView {
    public static String TAG = "SciEditorView";
    private CommandExecutor commandExecutor;
    private Context context;

    /**
     * Minimum gap in ms between style reports before isStyled schedules a follow-up style query.
     */
    private final long MIN_MODIFIED_TIME = 500;
    private boolean isKitkatAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Time of the latest isStyled call; it starts at 0, so the first call always schedules a
     * follow-up.
     */
    private long lastModifiedTime;

    /**
     * Receives every page callback and must be set before the page starts calling back, since the
     * callbacks use it without a null check.
     */
    private PanelCallbacksListener panelCallbacksListener;

    public interface PanelCallbacksListener {
        void onEditorLoaded();

        void onContentLoaded();

        void onTextStylesChanged(boolean isBold, boolean isItalic, boolean isUnderline, boolean isStrikethrough, String justify, String fontFamily, String fontSize, boolean isUrl);

        void onGetAllImagesOfNote(String[] imagePaths);

        void onImageClick(String imagePath, String[] imagePaths);

        void onGetHtmlContent(String html);

        void imageWasInserted();
    }

    public SciEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * In layout edit mode nothing is set up, so commandExecutor stays null and execCommand must
     * not be called.
     */
    public void init(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            // The constructor registers the bridge before initEditor can load the page, so the
            // page's scripts can reach PanelCallback from the start.
            addPanelButtonsTextStylesListenerJavaScriptInterface();
            initJavaScriptCommandExecutor();
        }
    }

    private void addPanelButtonsTextStylesListenerJavaScriptInterface() {
        XWalkPreferences.setValue("javascript-can-open-window", true);
        // Remote debugging is on only when the app is built debuggable, i.e. the FLAG_DEBUGGABLE
        // bit is set.
        XWalkPreferences.setValue("remote-debugging", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // This name must match the scripts; GetContentCommand, for example, calls
        // PanelCallback.saveContent.
        addJavascriptInterface(new PanelCallbacks(), "PanelCallback");
    }

    private class PanelCallbacks {

        @JavascriptInterface
        public void getAllNotesImages(String[] paths) {
            panelCallbacksListener.onGetAllImagesOfNote(paths);
        }

        @JavascriptInterface
        public void isStyled(boolean isBold, boolean isItalic, boolean isUnderline, boolean isStrikethrough, String justifyStatus,
                             String fontName, String fontSize, boolean isStyledTouch) {
            Log.d("isStyled", "PanelCallbacks call b: " + isBold);
            panelCallbacksListener.onTextStylesChanged(isBold, isItalic, isUnderline, isStrikethrough, justifyStatus, fontName, fontSize, isStyledTouch);

            long currTime = System.currentTimeMillis();
            // Throttle example with calls at 0, 300 and 700 ms: only the first schedules a query,
            // since each later gap to the previous call (300, then 400) is under 500.
            if (currTime - lastModifiedTime > MIN_MODIFIED_TIME) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getTextStyles adds its own 100 ms delay, so the page's
                        // isStyledTouchEvent() runs about 200 ms after this report.
                        getTextStyles();
                    }
                }, 100);
            }
            // Updated on every call, skipped or not, so a steady stream of close reports never
            // schedules another query.
            lastModifiedTime = System.currentTimeMillis();
        }

        @JavascriptInterface
        public void onImageClick(String path, String[] paths) {
            // Drops clicks with no path or with an empty path list; TextUtils.isEmpty also covers
            // null.
            if (path != null && !TextUtils.isEmpty(path) && paths != null && paths.length != 0) {
                panelCallbacksListener.onImageClick(path, paths);
            }
        }

        @JavascriptInterface
        public void isStyledTouchEvent(boolean isBold, boolean isItalic, boolean isUnderline, boolean isStrikethrough, String justifyStatus,
                                       String fontName, String fontSize, boolean isStyledTouch) {
            Log.d("isStyledTouchEvent", "PanelCallbacks call b: " + isBold);
            panelCallbacksListener.onTextStylesChanged(isBold, isItalic, isUnderline, isStrikethrough, justifyStatus, fontName, fontSize, isStyledTouch);
        }

        @JavascriptInterface
        public void isContentLoaded(int contentHeight) {
            // Attaches image click listeners to the loaded content, then notifies the listener and
            // resizes the content root.
            SciEditorView.this.execCommand(new AddImageClickListenersCommand());
            panelCallbacksListener.onContentLoaded();
            onScaleChanged();
        }

        @JavascriptInterface
        public void isTyping() {
            Log.d("isTyping", "is typing");
        }

        @JavascriptInterface
        public void isEditorLoaded() {
            panelCallbacksListener.onEditorLoaded();
        }

        @JavascriptInterface
        public void saveContent(String content) {
            // Receives the HTML that GetContentCommand's script passes out.
            panelCallbacksListener.onGetHtmlContent(content);
        }

        @JavascriptInterface
        public void afterInsertImage() {
            panelCallbacksListener.imageWasInserted();
        }
    }

    private void initJavaScriptCommandExecutor() {
        commandExecutor = new CommandExecutor(this);
    }

    public void initEditor() {
        // Each call uses a fresh loader, which picks the light or dark page from the current
        // theme.
        new EditorContentLoader(this).initEditorArea();
    }

    public void setPanelCallbacksListener(PanelCallbacksListener panelCallbacksListener) {
        this.panelCallbacksListener = panelCallbacksListener;
    }

    /**
     * Runs on the view's thread after the current work, with Editor bound to the editorArea text
     * area.
     */
    public void execCommand(Command command) {
        commandExecutor.execCommand(command);
    }

    public void execCommand(Command command, long timeDelay) {
        commandExecutor.execCommandDelay(command, timeDelay);
    }

    private void getTextStyles() {
        // Goes through the executor, so Editor is defined, and waits 100 ms before running.
        execCommand(new Command("isStyledTouchEvent();"), 100);
    }

    public void loadContent(String htmlContent) {
        // Posted to the view here, then posted again by execCommand, so the content arrives two
        // queue turns later.
        new EditorContentLoader(this).load(htmlContent);
    }

    /**
     * Waits 100 ms, then sets contentRoot's width to the window's inner width; this bypasses the
     * executor, so no Editor prefix is added.
     */
    public void onScaleChanged() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SciEditorView.this.evaluateJavascript("document.getElementById('contentRoot').style.width = window.innerWidth;", null);
            }
        }, 100);
    }
}
