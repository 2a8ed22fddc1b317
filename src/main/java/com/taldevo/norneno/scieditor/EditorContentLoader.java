/*
 * Loads the editor page and puts HTML into it. initEditorArea picks the dark or light asset page
 * from the theme. load rewrites quoted font-family names and sends the result as a
 * LoadContentCommand through the view. It holds only the view, and the view creates a new loader
 * for each use.
 */
package com.taldevo.norneno.scieditor;

import ablack13.bulletor.android.commands.LoadContentCommand;

import android.util.Log;

import co.lorretia.core.utils.ThemeUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class EditorContentLoader {

    private SciEditorView editorView;

    public EditorContentLoader(SciEditorView editorView) {
        this.editorView = editorView;
    }

    public void initEditorArea() {
        if (ThemeUtils.isDarkTheme()) {
            editorView.load("file:///android_asset/editor_dark.html", null);
        } else {
            editorView.load("file:///android_asset/editor.html", null);
        }
    }

    public void load(final String htmlContent) {
        editorView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("EditorContentLoader.LOAD", htmlContent);
                editorView.execCommand(new LoadContentCommand(parse(htmlContent)));
            }
        });
    }

    // Strips the &quot; entities around font-family names
    private String parse(String content) {
        Pattern pattern = Pattern.compile("(font-family:)(\\s)*(&quot;)[\\w\\s]+(&quot;)");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            Log.d("parse", "matcher.group(4): " + matcher.group(4));
            String temp1 = matcher.group();
            // Skips the opening &quot; (six characters) and drops the closing one, so font-family:
            // &quot;Times New Roman&quot; becomes font-family: Times New Roman. A hyphenated name
            // such as Sans-Serif fails [\w\s]+ and stays quoted.
            String temp2 = "font-family: " + temp1.substring(temp1.indexOf("&quot;") + 6, temp1.length() - 6);

            // The matcher scans the original string, so reassigning content does not disturb it,
            // and every copy of an identical match is replaced at once.
            content = StringUtils.replace(content, temp1, temp2);
        }
        return content;
    }
}
