/*
 * Stand-in for MarkdownView (com.github.mukeshsolanki:MarkdownView-Android) written for this build:
 * Maven Central does not serve it. Shows the markdown source as plain, scrollable text instead of
 * rendering it; with setOpenUrlInBrowser(true) the web addresses in it are links that open in the
 * browser.
 */
package com.mukesh;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MarkdownView extends TextView {

    /** Told when the content has been put in the view (or could not be read). */
    public interface OnContentLoadListener {
        void onContentLoaded();
    }

    private boolean openUrlInBrowser;
    private OnContentLoadListener onContentLoadListener;

    public MarkdownView(Context context) {
        this(context, null);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setOpenUrlInBrowser(boolean openUrlInBrowser) {
        this.openUrlInBrowser = openUrlInBrowser;
    }

    public void setOnContentLoadListener(OnContentLoadListener listener) {
        onContentLoadListener = listener;
    }

    /** Shows the file at path (relative to the assets root); a missing file shows nothing. */
    public void loadMarkdownFromAssets(String path) {
        String markdown = "";
        try (InputStream in = getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            markdown = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w("MarkdownView", "Can't read asset " + path, e);
        }
        setText(markdown);
        if (openUrlInBrowser) {
            Linkify.addLinks(this, Linkify.WEB_URLS);
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        if (onContentLoadListener != null) {
            onContentLoadListener.onContentLoaded();
        }
    }
}
