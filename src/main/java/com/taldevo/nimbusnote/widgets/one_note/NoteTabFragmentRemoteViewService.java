/*
 * Service that gives the widget host a single-note adapter built from the application context and
 * the request intent.
 */
package com.taldevo.nimbusnote.widgets.one_note;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NoteTabFragmentRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NoteTabFragmentOneNoteWidgetAdapter(this.getApplicationContext(), intent);
    }
}
