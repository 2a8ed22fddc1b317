/*
 * Hands the widget's folder list a fresh FoldersListWidgetAdapter, built from the application
 * context and the requesting intent.
 */
package com.taldevo.nimbusnote.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FoldersListRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new FoldersListWidgetAdapter(this.getApplicationContext(), intent);
    }
}
