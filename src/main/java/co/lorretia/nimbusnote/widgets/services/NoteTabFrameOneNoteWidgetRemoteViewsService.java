/*
 * Fills a home-screen widget's collection view by building a NoteTabFrameOneNoteWidgetListAdapter
 * for each factory request the system makes.
 */
package co.lorretia.nimbusnote.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.NoteTabFrameOneNoteWidgetListAdapter;

public class NoteTabFrameOneNoteWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The adapter gets the request intent as received, extras included.
        return new NoteTabFrameOneNoteWidgetListAdapter(this.getApplicationContext(), intent);
    }
}
