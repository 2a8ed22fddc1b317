/*
 * Launches a widget action: stores the action's app-run mode in App, then starts the activity
 * described by the action's intent.
 */
package com.taldevo.nimbusnote.widgets;

import android.content.Context;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.widgets.beans.WidgetItemAction;

@Deprecated
class WidgetItemStarter {
    public static void start(Context context, WidgetItemAction widgetItemAction){
        App.setFirstAppStartedAfterClose(widgetItemAction.isAppRunMode());
        context.startActivity(widgetItemAction.getIntent());
    }
}
