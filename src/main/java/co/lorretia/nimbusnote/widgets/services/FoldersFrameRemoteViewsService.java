/*
 * Serves folder rows for a widget list, building a FoldersFrameListAdapter from the application
 * context and the binding intent whenever the platform asks for a factory.
 */
package co.lorretia.nimbusnote.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import co.lorretia.nimbusnote.widgets.services.adapters.FoldersFrameListAdapter;

public class FoldersFrameRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new FoldersFrameListAdapter(this.getApplicationContext(), intent);
    }
}
