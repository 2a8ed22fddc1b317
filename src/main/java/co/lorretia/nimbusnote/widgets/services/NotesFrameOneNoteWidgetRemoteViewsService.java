/*
 * Fills a home-screen widget's collection view by building a NotesFrameOneNoteWidgetListAdapter
 * for each factory request the system makes.
 */
package co.lorretia.nimbusnote.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.NotesFrameOneNoteWidgetListAdapter;

public class NotesFrameOneNoteWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The adapter gets the request intent as received, extras included.
        return new NotesFrameOneNoteWidgetListAdapter(this.getApplicationContext(), intent);
    }
}
