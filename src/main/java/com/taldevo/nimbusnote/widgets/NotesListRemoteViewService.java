package com.taldevo.nimbusnote.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NotesListRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NotesListWidgetAdapter(this.getApplicationContext(), intent);
    }
}
