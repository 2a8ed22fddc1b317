package com.taldevo.nimbusnote.widgets.one_note;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TodosTabFragmentRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodosTabFragmentOneNoteWidgetAdapter(getApplicationContext(), intent);
    }
}
