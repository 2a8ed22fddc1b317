/*
 * Runs Command script lines inside a SciEditorView's page. Each command is posted to the view's
 * queue, optionally delayed. When it runs, the line is prefixed with a lookup that binds Editor to
 * the nicEdit instance for the text area id. It is then evaluated and its result discarded. The id
 * is read at run time, so calling setEditorTextArea affects commands that are queued but not yet
 * run.
 */
package com.taldevo.norneno.scieditor;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import ablack13.bulletor.android.commands.Command;

public class CommandExecutor {
    private boolean isKitKatAPI = false;

    private String editorTextArea;
    private SciEditorView editorView;

    public CommandExecutor(SciEditorView editorView, String editorTextArea) {
        isKitKatAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        setEditorView(editorView);
        setEditorTextArea(editorTextArea);
    }

    public CommandExecutor(SciEditorView editorView) {
        this(editorView, EditorHelper.TEXTAREA_ID);
    }

    public void setEditorView(SciEditorView editorView) {
        this.editorView = editorView;
    }

    public void setEditorTextArea(String editorTextArea) {
        this.editorTextArea = editorTextArea;
    }

    public void execCommandDelay(final Command command, long timeDelay) {
        editorView.postDelayed(new Runnable() {

            @Override
            public void run() {
                execJsInWebViewKitkat(command.getCommandLine());
            }
        }, timeDelay);
    }

    /**
     * Even a zero delay goes through postDelayed, so the command runs later on the view's thread,
     * after the current work.
     */
    public void execCommand(final Command command) {
        execCommandDelay(command, 0);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void execJsInWebViewKitkat(String strCommandLine) {
        String js = getBaseJavaScriptPrefix(editorTextArea) + strCommandLine;
        Log.d("execJsInWebViewKitkat", "command: " + js);
        editorView.evaluateJavascript(js, null);
    }

    private String getBaseJavaScriptPrefix(String editorTextArea) {
        // With the default id, BoldCommand runs as var Editor =
        // nicEditors.findEditor('editorArea'); document.execCommand('Bold',null,false);
        return "var Editor = nicEditors.findEditor('" + editorTextArea + "'); ";
    }
}
