package com.taldevo.nimbusnote.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.TodoTabFrameOneNoteWidgetListAdapter;

public class TodosListRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bound intent, with its extras, goes to a new adapter built on the application
        // context.
        return new TodoTabFrameOneNoteWidgetListAdapter(getApplicationContext(), intent);
    }
}
