/*
 * Shows a stored note read-only in a web view. A header view is built for the note, and when its
 * panel reports its height, the note's full text is read from the database. A worker thread then
 * swaps in the attachment values and wraps the text in an HTML page. That thread reaches the views
 * only through a Handler, which advances the progress bar once per attachment and finally loads
 * the page and hides the bar. A stored preference picks one of two web view setups with a matching
 * page template, and a platform-version check picks the template variant. The host activity must
 * implement the listener interface and must set the note id before the fragment's activity is
 * created.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.interfaces.PreviewNoteFragmentListener;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.views.HeaderPreviewNoteWebView;
import com.taldevo.nimbusnote.material.v3.views.PreviewNoteWebView;
import com.taldevo.nimbusnote.material.v4.ui.fragments.PhotoViewerFragment;
import co.lorretia.core.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PreviewNoteFragment extends Fragment {

    private Context context;
    private View view;
    private LinearLayout llProgressContainer;
    /**
     * Id of the note being shown; null until setNoteGlobalId is called, and every database query
     * and header init in this class uses it.
     */
    private String noteGlobalId;
    /**
     * Filled by setDataFromNote from the database and then handed to the listener.
     */
    private int attachementCount;
    private PreviewNoteFragmentListener noteFragmentListener;
    private Typeface tfRobotoMedium;
    private DBOperation dbOperation;

    private ProgressBar progressBar;
    /**
     * Cached SDK_INT set in initUI; both web view setup methods read it, so they must run after
     * initUI has stored it.
     */
    private int currentApiVersion;
    private HeaderPreviewNoteWebView headerPreviewNoteWebView;

    private ScrollView scrollView;


    /**
     * Custom web view that also hosts the header view as a child and reports zoom, double-tap and
     * image-click events through its listener.
     */
    private PreviewNoteWebView webContent;
    private AppPreferences appPreferences;
    /**
     * Created on the main thread in onCreateView; the parsing thread posts messages here because
     * views may only be changed on the main thread.
     */
    private Handler handler;
    /**
     * Message codes: the first carries a progress step in arg1, the second carries the finished
     * HTML page in obj.
     */
    private final int UPDATE_LOADING_PAGE_PROGRESS = 101;
    private final int LOAD_PAGE_PROGRESS_COMPLETED = 102;
    private final int LOAD_PAGE_PROGRESS_START = 103;

    private long lastTimeBackPressed;

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        // The cast throws ClassCastException when the activity does not implement the listener
        // interface, so every host must implement it.
        noteFragmentListener = (PreviewNoteFragmentListener) context;
        // Opening the connection at attach time lets setDataFromNote and the attachment lookup
        // find it open later.
        initDBConnection();
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.preview_note_fragment, null);
        // Order matters: initUI creates the header view that initListeners attaches to. The
        // handler is created before any content load can start, because that load only begins from
        // the panel callback, after onActivityCreated.
        initUI();
        initListeners();
        initHandler();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the header and its panel listener already exist. Within this
        // class, the content load starts only from that listener's onPanelLoaded callback.
        headerPreviewNoteWebView.init(Note.getNote(noteGlobalId), true);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_LOADING_PAGE_PROGRESS:
                        // Steps add up rather than setting an absolute value. With 3 attachments
                        // each step is 33, so the bar ends at 99 of 100; with 7 it ends at 98. The
                        // bar is hidden on completion anyway.
                        int progressBarCurrentProgress = progressBar.getProgress();
                        progressBarCurrentProgress += msg.arg1;
                        progressBar.setProgress(progressBarCurrentProgress);
                        break;
                    case LOAD_PAGE_PROGRESS_COMPLETED:
                        String source = (String) msg.obj;
                        webContent.setVisibility(View.VISIBLE);
                        // The asset base URL makes relative references inside the note HTML
                        // resolve against the app's bundled assets.
                        webContent.loadDataWithBaseURL("file:///android_asset/", source, "text/html", "utf-8", "");
                        progressBar.setVisibility(View.GONE);
                        // Passes true to the listener's changeLockState only after the page has
                        // been handed to the web view.
                        noteFragmentListener.changeLockState(true);
                        break;
                }

            }
        };
    }

    public void initUI() {
        appPreferences = App.getAppPreferences();
        // The font must be loaded before initProgressContainer runs, because that method applies
        // tfRobotoMedium to its text views.
        tfRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        initProgressContainer();
        progressBar = view.findViewById(R.id.progressBar_preview_note_fragment);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        webContent = view.findViewById(R.id.wv_content_preview_note_fragment);
        headerPreviewNoteWebView = new HeaderPreviewNoteWebView(context);
        // The header becomes a child view of the content web view, so it scrolls with the page.
        // The page template pushes the note text down by the header height.
        webContent.addView(headerPreviewNoteWebView);
        if (DeviceUtils.isKitKat()) {
            // The static call enables remote debugging for every web view in the process, but only
            // when the app is marked debuggable in its manifest.
            PreviewNoteWebView.setWebContentsDebuggingEnabled(isDebuggableBuild());
        }
        // Passing false only configures the web view; the note itself is not read here.
        changeViewOption(false);

    }

    /**
     * The preference defaults to true, so a missing value gives the one-column setup. When called
     * from the options menu, it also reloads the note data and reinitialises the header.
     */
    public void changeViewOption(boolean isStartFromOptionsMenu) {
        if (appPreferences.getBoolean("webview_one_column_view", true)) {
            setAsOneColumnWebView();
        } else {
            setAsSiteWebView();
        }

        if (isStartFromOptionsMenu) {
            setDataFromNote();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setAsSiteWebView() {
        webContent.setOnPreviewWebViewListener(onPreviewWebViewListener);
        webContent.setWebChromeClient(new WebChromeClient());
        webContent.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                if (DeviceUtils.isKitKat()) {
                    // evaluateJavascript exists only from KitKat on. The script fits the content
                    // div to the window width and then calls addImageClickListeners, which must be
                    // defined by the loaded page.
                    webContent.evaluateJavascript("document.getElementById('nornenoContent').style.width = window.innerWidth; addImageClickListeners();", null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the web view does not navigate itself; the branches below
                // decide where the link goes.
                boolean result = true;
                Log.d("shouldOverrideUrlLoading", "url: " + url);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getActivity().startActivity(intent);
                } else if (url != null && url.startsWith("norneno://fuck_you_bvblogic1")) {
                    // reminder links are swallowed without action in this view mode
                } else if (url != null && url.startsWith("norneno://fuck_you_bvblogic2")) {
                    // reminder links are swallowed without action in this view mode
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://")) ) {
                    // Web links open in whatever app handles ACTION_VIEW, so the preview page
                    // stays loaded.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Any other scheme, such as file: or about:, is left for the web view to load
                    // itself.
                    result = false;
                }
                return result;
            }
        });
        webContent.getSettings().setAllowFileAccess(true);
        webContent.getSettings().setBuiltInZoomControls(true);
        webContent.getSettings().setDisplayZoomControls(false);
        webContent.getSettings().setDomStorageEnabled(true);
        webContent.getSettings().setSupportZoom(true);
        webContent.getSettings().setDefaultFontSize(18);
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            webContent.getSettings().setUseWideViewPort(true);
            webContent.getSettings().setLoadWithOverviewMode(true);
            webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // 1024 * 1024 * 8 gives an app cache limit of 8,388,608 bytes (8 MiB).
        webContent.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webContent.getSettings().setAppCachePath("/data/data/com.bvblogic.nimbusnote/NimbusNote/cache");
        webContent.getSettings().setAppCacheEnabled(true);
        webContent.getSettings().setCacheMode(webContent.getSettings().LOAD_DEFAULT);
    }

    /**
     * The default setup: it enables JavaScript and routes the two reminder link schemes to the
     * listener.
     */
    private void setAsOneColumnWebView() {
        webContent.setOnPreviewWebViewListener(onPreviewWebViewListener);
        webContent.setWebChromeClient(new WebChromeClient());
        webContent.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                if (DeviceUtils.isKitKat()) {
                    webContent.evaluateJavascript("document.getElementById('nornenoContent').style.width = window.innerWidth;", null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                Log.d("shouldOverrideUrlLoading", "url: " + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getActivity().startActivity(intent);
                } else if (url != null && url.startsWith("norneno://fuck_you_bvblogic1")) {
                    // The first reminder scheme opens the reminder screen, the same action as
                    // tapping the header's reminder label.
                    noteFragmentListener.openReminderActivity();
                } else if (url != null && url.startsWith("norneno://fuck_you_bvblogic2")) {
                    // The second reminder scheme reports a reminder change, the same action as the
                    // header's close button.
                    noteFragmentListener.reminderChanged();
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://")) ) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    result = false;
                }
                return result;
            }
        });
        webContent.getSettings().setAllowFileAccess(true);
        webContent.getSettings().setBuiltInZoomControls(true);
        webContent.getSettings().setDisplayZoomControls(false);
        webContent.getSettings().setDomStorageEnabled(true);
        // The one-column templates use onLoad handlers and asset scripts, which need JavaScript
        // enabled.
        webContent.getSettings().setJavaScriptEnabled(true);
        webContent.getSettings().setUseWideViewPort(true);
        webContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webContent.getSettings().setSupportZoom(true);
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            webContent.getSettings().setUseWideViewPort(true);
            webContent.getSettings().setLoadWithOverviewMode(true);
            webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            // Before KitKat, single-column layout wraps the text to the screen width.
            webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        webContent.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webContent.getSettings().setAppCachePath("/data/data/com.bvblogic.nimbusnote/NimbusNote/cache");
        webContent.getSettings().setAppCacheEnabled(true);
        webContent.getSettings().setCacheMode(webContent.getSettings().LOAD_DEFAULT);
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            PreviewNoteWebView.setWebContentsDebuggingEnabled(isDebuggableBuild());
        }

    }

    private boolean isDebuggableBuild() {
        // Tests the FLAG_DEBUGGABLE bit in the application flags; it is nonzero only for builds
        // marked debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initProgressContainer() {
        llProgressContainer = view.findViewById(R.id.ll_progress_container_preview_note_fragment);
        // Both labels get the medium typeface, which initUI loads just before calling this method.
        TextView tvDownloading = llProgressContainer.findViewById(R.id.tv_downloading_note_progress_container_preview_note_fragment);
        tvDownloading.setTypeface(tfRobotoMedium);
        TextView tvOneMoment = llProgressContainer.findViewById(R.id.tv_one_moment_progress_container_preview_note_fragment);
        tvOneMoment.setTypeface(tfRobotoMedium);
    }

    private void initListeners() {
        // The header's panel events are forwarded to the host listener, except onPanelLoaded,
        // which starts the content load.
        headerPreviewNoteWebView.setPanelListener(new HeaderPreviewNoteWebView.PanelListener() {
            @Override
            public void onReminderLabelClick() {
                noteFragmentListener.openReminderActivity();
            }

            @Override
            public void onCloseButtonClick() {
                noteFragmentListener.reminderChanged();
            }

            @Override
            public void onPanelLoaded(final int marginTop) {
                Log.d("PanelHeight", "height: " + marginTop);
                // marginTop, the header height, becomes the CSS margin-top of the content div so
                // the text starts below the header. The full text is read here on the main thread;
                // only the parsing runs on the worker thread.
                setNoteContent(marginTop, App.getDBOperation().getNoteFullText(noteGlobalId));
            }
        });
    }

    /**
     * Initialised with the instance, so it already exists when either setup method assigns it to
     * the web view.
     */
    private PreviewNoteWebView.OnPreviewWebViewListener onPreviewWebViewListener = new PreviewNoteWebView.OnPreviewWebViewListener() {
        @Override
        public void onScaleChanged() {
            // Posting defers the width refit until after the current event and keeps it on the
            // main thread after a zoom change.
            llProgressContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isKitKat()) {
                        webContent.evaluateJavascript("document.getElementById('nornenoContent').style.width = window.innerWidth;", null);
                    }
                }
            });
        }

        @Override
        public void onDoubleClickEvent() {
            doubleClick();
        }

        @Override
        public void onImageClick(String src, String[] sourceList) {
            // Copies the array into an ArrayList, the type the viewer factory takes.
            ArrayList<String> images = new ArrayList<>(Arrays.asList(sourceList));
            // Shown through the activity's platform fragment manager rather than this support
            // fragment's managers.
            PhotoViewerFragment.newInstance(PhotoViewerFragment.MODE.PREVIEW, src, images, noteGlobalId)
                    .show(getActivity().getFragmentManager(), "photo_preview");
        }
    };

    private void doubleClick() {

        // A double tap only asks the host to switch its screen mode; this fragment keeps no mode
        // state.
        noteFragmentListener.changeScreenMode();
    }

    public void setNoteContent(final int marginTop, final String noteContent) {
        // Each call starts its own thread; results reach the views only through the handler's
        // LOAD_PAGE_PROGRESS_COMPLETED message.
        Thread parseContent = new Thread(new Runnable() {
            @Override
            public void run() {
                parseImageInText(marginTop, noteContent);
            }
        });
        parseContent.start();
    }

    public void initDBConnection() {
        // Called from onAttach; uses the shared application connection rather than one owned by
        // this fragment.
        dbOperation = App.getDBOperation();
        dbOperation.openDBConnection();
    }

    public void openDB() {
        // Opens the connection only when it is closed, so calling this repeatedly does no harm.
        if (!isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isOpenDBConnection() {
        return dbOperation.isOpenDBConnection();
    }

    public void setDataFromNote() {
        String noteTitle = "";
        boolean isNoteSynced = false;
        String content = "";
        try {
            // Reacquires and reopens the shared connection if it was never set or has since been
            // closed.
            if (dbOperation == null || !dbOperation.isOpenDBConnection()) {
                dbOperation = App.getDBOperation();
                dbOperation.openDBConnection();
            }
            Log.d("TAG", "setDataFromNote noteGlobalId: " + noteGlobalId);
            Cursor cursor = dbOperation.getNoteCursor(noteGlobalId);
            Log.d("TAG", "setDataFromNote dbOperation.isO: " + dbOperation.isOpenDBConnection());
            // Only the first row is read; an empty or null cursor leaves the title empty and sync
            // state false and skips all listener calls.
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    noteTitle = cursor.getString(cursor.getColumnIndex("title"));
                    // parseBoolean gives true only for "true" (any case); null or any other stored
                    // text gives false.
                    isNoteSynced = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_synced")));
                    attachementCount = dbOperation.getNoteAttachmentInListCount(noteGlobalId);

                    if (content == null) {
                        content = "";
                    }

                    noteFragmentListener.setNoteSyncState(isNoteSynced);
                    noteFragmentListener.setActionTitle(noteTitle);
                    noteFragmentListener.setAttachementsCount(attachementCount);
                }
            }
            // The cursor is closed on the normal path, whether or not it had rows.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (IllegalStateException e) {
            Toast.makeText(getActivity().getApplicationContext(), context.getString(R.string.text_cant_open_this_note), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            getActivity().finish();
            return;
        }
        Log.d("MYlOG", "CONTENT =" + content);
        // Unlike onActivityCreated, this uses the one-argument init, without the extra flag.
        headerPreviewNoteWebView.init(Note.getNote(noteGlobalId));
    }


    public void setNoteGlobalId(String noteGlobalId) {
        this.noteGlobalId = noteGlobalId;
    }

    private void parseImageInText(int marginTop, String parsedContent) {
        // Runs on the worker thread. Each "#attacheloc:<key>#" placeholder is replaced by the
        // mapped value. For example, key "a1" mapped to "img1.png" turns src='#attacheloc:a1#'
        // into src='img1.png'. String.replace replaces every occurrence.
        HashMap<String, String> attachments = dbOperation.getNoteAttachementsHashMap(noteGlobalId);
        handler.sendEmptyMessage(LOAD_PAGE_PROGRESS_START);
        if (attachments != null && attachments.size() > 0) {
            // Integer division: 4 attachments give 25 per step, 3 give 33. More than 100
            // attachments give a step of 0, so the bar does not move.
            int progressConst = 100 / attachments.size();
            for (Map.Entry<String, String> entry : attachments.entrySet()) {
                // progress step travels in arg1, which the handler reads
                handler.obtainMessage(UPDATE_LOADING_PAGE_PROGRESS, progressConst, 0).sendToTarget();
                parsedContent = parsedContent.replace("#attacheloc:" + entry.getKey() + "#", entry.getValue());
            }
        }
        // Re-reads the same preference as changeViewOption, so the template matches the web view
        // setup that was applied.
        if (appPreferences.getBoolean("webview_one_column_view", true)) {
            // The pre-KitKat templates load no asset scripts and register no image click
            // listeners.
            if (DeviceUtils.isPreKitKat()) {
                parsedContent = "<head>\n" +
                        "   <meta name='viewport' content=\"width = device-width, height=device-height,initial-scale = 1, user-scalable = true\"/>\n" +
                        "<style type=\"text/css\"> body{font-size:14pt;} " +
                        "  #nornenoContent{" +
                        "margin-top:" + marginTop + "px;" +
                        "      " +
                        "  }" + nightMode() + "</style></head>" +
                        "<body onLoad=\"document.getElementById('nornenoContent').focus();\">" +
                        "<div contenteditable=\"false\" id=\"nornenoContent\">" + parsedContent + "</div>" +
                        "</body></html>";
            } else {
                // Loads jQuery and p.js from the assets. onLoad focuses the content div and calls
                // photos.addImageClickListeners, which must be defined by those scripts.
                parsedContent = "<html>" +
                        "<head><meta charset=\"utf-8\">" +
                        "<meta name=\"viewport\"\n" +
                        "      content=\"user-scalable = yes minimum-scale=1.0, maximum-scale=10.0' initial-scale = 1.0 \" /><style type=\"text/css\">body{font-size:14pt;}" +
                        "#nornenoContent{" +
                        "word-wrap: break-word; " +
                        "margin-top:" + marginTop + "px; " +
                        "margin-left:2px;max-width:98%;" +
                        "} " +
                        "img{max-width:100%;}" + nightMode() + "</style>" +
                        "    <script src=\"file:///android_asset/jquery-1.11.3.min.js\" type=\"text/javascript\"></script>\n" +
                        "    <script src=\"file:///android_asset/p.js\" type=\"text/javascript\"></script>\n" +
                        "</head>" +
                        "<body onLoad=\"document.getElementById('nornenoContent').focus(); photos.addImageClickListeners();\">" +
                        "<div contenteditable=\"false\" id=\"nornenoContent\" class=\"nornenoContent\">" + parsedContent + "</div>" +
                        "</body></html>";
            }
        } else {
            if (DeviceUtils.isPreKitKat()) {
                // The site template before KitKat: full-width content with 16px side padding, a
                // 900px minimum height, and the tap highlight turned off.
                parsedContent = "<html><head><meta charset=\"utf-8\"><title>SciPreview</title><style type=\"text/css\">" +
                        "body {" +
                        "width:100%;" +
                        " height:100%; font-size:14pt; overflow:hidden;" +
                        "}" +
                        " #nornenoContent {" +
                        "width:100%;" +
                        "height:auto;" +
                        "border:0px solid; " +
                        "margin-top:" + marginTop + "px;" +
                        "word-wrap: break-word; " +
                        "min-height:900px; " +
                        "padding-left:16px;" +
                        " padding-right:16px} " +
                        "*{" +
                        "outline:0;" +
                        " -webkit-tap-highlight-color:rgba(0,0,0,0);" +
                        "}" +
                        nightMode() + "</style>" +
                        "</head>" +
                        "<body onLoad=\"document.getElementById('nornenoContent').focus();\"><div contenteditable=\"false\" id=\"nornenoContent\">" +
                        parsedContent +
                        "</div></body></html>";
            } else {
                // The site template from KitKat on: scripts and image click listeners as in the
                // one-column variant, without the width limits.
                parsedContent = "<html>" +
                        "<head><meta charset=\"utf-8\"><meta name=\"viewport\"\n      content=\"user-scalable = yes minimum-scale=1.0, maximum-scale=10.0' initial-scale = 1.0 \" />" +
                        "    <script src=\"file:///android_asset/jquery-1.11.3.min.js\" type=\"text/javascript\"></script>\n" +
                        "    <script src=\"file:///android_asset/p.js\" type=\"text/javascript\"></script>\n" +
                        "<style type=\"text/css\">body{font-size:14pt;}" +
                        "    #nornenoContent{" +
                        "word-wrap: break-word; " +
                        "margin-top:" + marginTop + "px;}" +
                        nightMode() +
                        "</style></head><body onLoad=\"document.getElementById('nornenoContent').focus(); photos.addImageClickListeners();\">" +
                        "<div contenteditable=\"false\" id=\"nornenoContent\" class=\"nornenoContent\">" + parsedContent + "</div>" +
                        "</body></html>";
            }
        }
        // Hands the finished page to the main thread; the web view is never touched from this
        // worker thread.
        loadTextInWebVIiew(parsedContent);
    }

    private String nightMode() {
        String result = "";
        // The dark theme inverts the body and images. An image inside the inverted body is
        // inverted twice, so it keeps its own colours. Otherwise this returns an empty string and
        // the templates are unchanged.
        if (ThemeUtils.isDarkTheme()) {
            result = "body, img{ background: #2f3738; \n" +
                    "    color: #000;\n" +
                    "    -webkit-filter: invert(100%);\n" +
                    "    filter: invert(100%);\n" +
                    "}";
        }
        return result;
    }

    private void loadTextInWebVIiew(String source) {
        // The page travels in the message's obj field, which the handler casts back to String.
        handler.obtainMessage(LOAD_PAGE_PROGRESS_COMPLETED, source).sendToTarget();
    }

    public void showDownloadingContainer() {
        // Shows the downloading panel; this class itself never calls it, so callers control when
        // it appears and disappears.
        llProgressContainer.setVisibility(View.VISIBLE);
    }

    public void hideDownloadingContainer() {
        llProgressContainer.setVisibility(View.GONE);
    }
}
