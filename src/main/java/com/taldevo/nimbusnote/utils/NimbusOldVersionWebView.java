/*
 * A WebView that shows its own copy, cut, paste and select-all action mode in place of the default
 * one, and carries out each command by running JavaScript in the loaded page. The page calls back
 * through a JavaScript object registered as ClipboardInterface: copyAction puts selected text on
 * the system clipboard, and removeHandles passes the end of a selection on to the
 * OnLorreTiaViewListener. Each command is posted to the view's queue and sent through a
 * javascript: URL below KITKAT, or through evaluateJavascript from KITKAT on. Paste reads the
 * clipboard, escapes the text for HTML and then for a single-quoted JavaScript string, and inserts
 * it with execCommand. The listener must be set with setOnLorreTiaViewListener before a script
 * reaches removeHandles, since that call uses it directly.
 */
package com.taldevo.nimbusnote.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.bvblogic.nimbusnote.R;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class NimbusOldVersionWebView extends WebView {

    public Context mContext;
    /**
     * One-pixel EditText child that loadUrl focuses for the moment of a load while this view holds
     * focus.
     */
    public EditText mFocusDistraction;
    /**
     * The action mode now showing, or null; showActionMode starts one only when this is null, and
     * finishing or destroying the mode resets it.
     */
    private ActionMode actionMode;
    private ActionMode.Callback mActionModeCallback;
    /**
     * Read from Build.VERSION.SDK_INT in init; each command compares it with KITKAT to pick
     * between loadUrl and evaluateJavascript.
     */
    private int currentApiVersion;
    /**
     * Receives actionModeEndSelection whenever a page script calls
     * ClipboardInterface.removeHandles.
     */
    private OnLorreTiaViewListener onLorreTiaViewListener;

    public NimbusOldVersionWebView(Context context) {
        super(context);
        init(context);
    }

    public NimbusOldVersionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NimbusOldVersionWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this; in a layout editor (isInEditMode) it does nothing, leaving
     * the fields null and currentApiVersion zero.
     */
    public void init(Context context) {
        if (!isInEditMode()) {
            currentApiVersion = Build.VERSION.SDK_INT;
            mContext = context;
            mFocusDistraction = new EditText(context);
            mFocusDistraction.setBackgroundResource(R.drawable.ic_launcher);
            this.addView(mFocusDistraction);
            // addView has already given the child default layout params, so they can be shrunk
            // here to 1 by 1 pixel.
            mFocusDistraction.getLayoutParams().width = 1;
            mFocusDistraction.getLayoutParams().height = 1;
            // JavaScript must be on because every command runs as a script, and the interface name
            // registered below is the one those scripts call.
            getSettings().setJavaScriptEnabled(true);
            // register class containing methods to be exposed to JavaScript
            this.addJavascriptInterface(new ClipboardInterface(mContext), "ClipboardInterface");
        }
    }

    @Override
    public void loadUrl(final String url) {
        // Only when the context is an Activity and this view has focus: the runnable moves focus
        // to the hidden EditText, loads, then takes focus back with requestFocus. runOnUiThread
        // runs it at once when already on the UI thread and queues it otherwise. In every other
        // case the URL loads with no focus change.
        if (mContext instanceof Activity && this.isFocused()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mFocusDistraction.isFocused()) mFocusDistraction.requestFocus();
                    // Calls WebView's own loadUrl rather than this override, so the load does not
                    // re-enter the focus handling.
                    NimbusOldVersionWebView.super.loadUrl(url);
                    requestFocus();
                }
            });
        } else {
            super.loadUrl(url);
        }
    }

    public boolean isInSelectionMode() {
        return true;
    }

    /**
     * The null argument has no effect, since startActionMode always installs a
     * CustomActionModeCallback.
     */
    public void showActionMode() {
        if (actionMode == null) startActionMode(null);
    }

    /**
     * Finishing the mode also runs onDestroyActionMode, which clears the same fields.
     */
    public void hideActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Any callback passed in is replaced with a new CustomActionModeCallback, which the parent
     * uses to build the mode. With no parent, nothing starts, null is returned and actionMode is
     * left as it was.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        mActionModeCallback = new CustomActionModeCallback();
        actionMode = parent.startActionModeForChild(this, mActionModeCallback);
        return actionMode;
    }

    public void destroyActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }
    /**
     * Builds the menu from R.menu.copy_paste. Copy, cut and paste close the mode once their script
     * is posted; select all leaves it open so another command can follow. onPrepareActionMode
     * returns false, meaning the menu is not changed when the mode is refreshed.
     */
    private class CustomActionModeCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.copy_paste, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_copy:
                    actionModeCopy();
                    destroyActionMode();
                    break;

                case R.id.menu_cut:
                    actionModeCut();
                    destroyActionMode();
                    break;

                case R.id.menu_paste:
                    actionModePaste();
                    destroyActionMode();
                    break;

                case R.id.menu_select_all:
                    actionModeSelectAll();
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Runs however the mode ends, so showActionMode can start a new one afterwards.
         */
        public void onDestroyActionMode(ActionMode mode) {
            mActionModeCallback = null;
            actionMode = null;
        }
    }

    /**
     * TargetApi covers the evaluateJavascript call, which is reached only on KITKAT or later. The
     * script sends the selected text to copyAction, deletes the selection from the document, then
     * calls removeHandles; where window.getSelection is missing it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void actionModeCut() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (currentApiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                    loadUrl("javascript: var txt;\n" +
                            "if (window.getSelection) {\n" +
                            "        txt = window.getSelection();\n" +
                            "        ClipboardInterface.copyAction(txt.toString());\n" +
                            "        window.getSelection().deleteFromDocument();\n" +
                            "        ClipboardInterface.removeHandles();\n" +
                            " }");
                } else {
                    evaluateJavascript("var txt;\n" +
                            "if (window.getSelection) {\n" +
                            "        txt = window.getSelection();\n" +
                            "        ClipboardInterface.copyAction(txt.toString());\n" +
                            "        window.getSelection().deleteFromDocument();\n" +
                            "ClipboardInterface.removeHandles();\n" +
                            " }", null);
                }
            }
        });
    }

    /**
     * Works like cut, except that the selection is only cleared with removeAllRanges and the page
     * text stays in place.
     */
    private void actionModeCopy() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (currentApiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                    loadUrl("javascript:var txt;\n" +
                            "if (window.getSelection) {\n" +
                            "        txt = window.getSelection();\n" +
                            "        ClipboardInterface.copyAction(txt.toString());\n" +
                            "        window.getSelection().removeAllRanges();\n" +
                            "ClipboardInterface.removeHandles();\n" +
                            " }");
                } else {
                    evaluateJavascript("var txt;\n" +
                            "if (window.getSelection) {\n" +
                            "        txt = window.getSelection();\n" +
                            "        ClipboardInterface.copyAction(txt.toString());\n" +
                            "        window.getSelection().removeAllRanges();\n" +
                            "ClipboardInterface.removeHandles();\n" +
                            " }", null);
                }
            }
        });
    }

    /**
     * Posted like the other commands, so the script runs after the menu handler and
     * destroyActionMode return. An empty clipboard sends no script. The text goes between single
     * quotes in execCommand('insertHTML', ...), which inserts it at the page's selection; the
     * escaping in getTextFromClipboard keeps it one string literal.
     */
    private void actionModePaste() {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // The text comes back HTML-escaped and escaped for a single-quoted JS literal,
                    // so it can sit inside '...'. For example, 1 < 2/3 becomes 1 &lt; 2\/3.
                    String pasteText = getTextFromClipboard();

                    if (!StringUtils.isEmpty(pasteText)) {
                        if (currentApiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                           loadUrl("javascript:document.execCommand('insertHTML', false, '" + pasteText + "');ClipboardInterface.removeHandles();\n");
                        } else {
                            evaluateJavascript("document.execCommand('insertHTML', false, '" + pasteText + "');ClipboardInterface.removeHandles();\n", null);
                        }
                    }
                }
            });

    }

    private void actionModeSelectAll() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (currentApiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                    // Selects the contents of the element with id nornenoContent. createTextRange
                    // is for engines without the Range API. removeHandles runs only in the
                    // getSelection branch.
                    loadUrl("javascript:var text = document.getElementById(\"nornenoContent\");    \n" +
                            "    if (document.body.createTextRange) {\n" +
                            "        var range = document.body.createTextRange();\n" +
                            "        range.moveToElementText(text);\n" +
                            "        range.select();\n" +
                            "    } else if (window.getSelection) {\n" +
                            "        var selection = window.getSelection();\n" +
                            "        var range = document.createRange();\n" +
                            "        range.selectNodeContents(text);\n" +
                            "        selection.removeAllRanges();\n" +
                            "        selection.addRange(range);\n" +
                            "ClipboardInterface.removeHandles();\n" +
                            "    }\n");
                } else {
                    // The same script as the javascript: URL above, run directly; its result is
                    // not used, so the callback is null.
                    evaluateJavascript("var text = document.getElementById(\"nornenoContent\");    \n" +
                            "    if (document.body.createTextRange) {\n" +
                            "        var range = document.body.createTextRange();\n" +
                            "        range.moveToElementText(text);\n" +
                            "        range.select();\n" +
                            "    } else if (window.getSelection) {\n" +
                            "        var selection = window.getSelection();\n" +
                            "        var range = document.createRange();\n" +
                            "        range.selectNodeContents(text);\n" +
                            "        selection.removeAllRanges();\n" +
                            "        selection.addRange(range);\n" +
                            "ClipboardInterface.removeHandles();\n" +
                            "    }\n", null);
                }

            }
        });

    }

    /**
     * Labels the clip with the text of android.R.string.ok. Any exception while reaching the
     * clipboard gives false instead of propagating.
     */
    private boolean copyToClipboard(String text) {

        boolean isCopied;
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip =
                    ClipData.newPlainText(mContext.getResources().getString(android.R.string.ok), text);
            clipboard.setPrimaryClip(clip);
            isCopied = true;
        } catch (Exception e) {
            isCopied = false;
        }

        return isCopied;
    }

    /**
     * Returns an empty string when there is no primary clip; otherwise only the first item is
     * read, with coerceToText turning a non-text item into text. Non-empty text is escaped for
     * HTML first, then for JavaScript. Example: a<b, a line break, c becomes a&lt;b, line break, c
     * after escapeHtml, then a&lt;b\nc after getJsonValidStr, the break now a backslash and n.
     */
    private String getTextFromClipboard() {

        String pasteText = "";
        ClipboardManager cm =
                (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cm.getPrimaryClip();
        if (clipData != null) {
            ClipData.Item clipItem = clipData.getItemAt(0);

            pasteText = clipItem.coerceToText(mContext).toString();

            Log.d("MyLog", "paste after clip: " + pasteText);

            if (!StringUtils.isEmpty(pasteText)) {
                pasteText = StringEscapeUtils.escapeHtml(pasteText);
                pasteText = getJsonValidStr(pasteText);

                Log.d("MyLog", "paste after stringEscapeUtils: " + pasteText);
            }
        }

        return pasteText;
    }


    // Escapes the text for use inside a single-quoted JavaScript string literal
    private String getJsonValidStr(String string) {
        // Empty or null input gives two double-quote characters rather than an empty result;
        // getTextFromClipboard only passes non-empty text.
        if (string == null || string.length() == 0) {
            return "\"\"";
        }

        char c = 0;
        int i;
        int len = string.length();
        // Sized for the input plus four; the builder grows when escapes add more.
        StringBuilder sb = new StringBuilder(len + 4);
        String t;

        for (i = 0; i < len; i += 1) {
            c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                case '\'':
                    // Backslash and both quote characters get a leading backslash, so the text
                    // cannot end a single- or double-quoted literal early.
                    sb.append('\\');
                    sb.append(c);
                    break;
                // A slash becomes \/, which JavaScript reads back as a plain slash.
                case '/':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // Percent signs are written as a Unicode escape sequence.
                case '%':
                    sb.append("\\u0025");
                    break;
                default:
                    if (c < ' ') {
                        t = "000" + Integer.toHexString(c);
                        sb.append("\\u" + t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void setOnLorreTiaViewListener(OnLorreTiaViewListener onLorreTiaViewListener) {
        this.onLorreTiaViewListener = onLorreTiaViewListener;
    }

    class ClipboardInterface {
        Context context;

        ClipboardInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void copyAction(String text) {
            Log.d("ClipboardInterface", "getText(): " + text);
            copyToClipboard(text);
        }

        @JavascriptInterface
        public void removeHandles(){
            // Passes the end of a selection to the listener, which setOnLorreTiaViewListener must
            // have set beforehand.
            onLorreTiaViewListener.actionModeEndSelection();
        }
    }
}
