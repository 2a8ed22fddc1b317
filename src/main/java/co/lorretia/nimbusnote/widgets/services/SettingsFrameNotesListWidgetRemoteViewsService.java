package co.lorretia.nimbusnote.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.SettingsFrameNotesListWidgetListAdapter;

/**
 * Supplies the settings rows of the notes-list widget, one factory per bound widget id.
 */
public class SettingsFrameNotesListWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new SettingsFrameNotesListWidgetListAdapter(getApplicationContext(), intent);
    }
}
