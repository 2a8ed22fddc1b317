package co.lorretia.note.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.TodoTabFrameOneNoteWidgetListAdapter;

/**
 * Supplies the rows of the to-do list widget. The widget's intent is passed straight to the
 * adapter.
 */
public class TodosListRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodoTabFrameOneNoteWidgetListAdapter(this.getApplicationContext(), intent);
    }
}
