/*
 * Keeps a context and a note id; createShortcut has an empty body, so calling it has no effect.
 */
package com.taldevo.nimbusnote.utils;

import android.content.Context;

@Deprecated
public class Shortcut {

    Context context;
    String noteId;

    public Shortcut(Context context, String noteId) {
        this.context = context;
        this.noteId = noteId;
    }

    public void createShortcut() {
    }
}
