package co.lorretia.nimbusnote.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.WorkSpaceFrameWidgetListAdapter;

/**
 * Supplies the workspace rows of the notes-list widget, one factory per bound widget id.
 */
public class WorkSpaceFrameRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WorkSpaceFrameWidgetListAdapter(getApplicationContext(), intent);
    }
}
