/*
 * Serves widget list rows through a NotesListWidgetAdapter, built from the application context and
 * the binding intent whenever the platform asks for a factory.
 */
package co.lorretia.nimbusnote.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.NotesListWidgetAdapter;

public class NotesListRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NotesListWidgetAdapter(this.getApplicationContext(), intent);
    }
}
