/*
 * Gives the settings list a new SettingsFragmentOneNoteWidgetAdapter, built from the application
 * context and the binding intent that carries the widget id.
 */
package com.taldevo.nimbusnote.widgets.one_note;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class SettingsFragmentRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new SettingsFragmentOneNoteWidgetAdapter(getApplicationContext(), intent);
    }
}
