/*
 * Widget action that opens the main screen with the password prompt on and app-run mode off. Its
 * null action makes the base class skip both the action and the temp note id.
 */
package com.taldevo.nimbusnote.widgets.beans;

import android.content.Context;

import co.lorretia.note.activity.MainActivity;

@Deprecated
public class OpenNimbusWidgetAction extends WidgetItemAction {

    public OpenNimbusWidgetAction(Context context) {
        super(context);
    }

    @Override
    protected Class getIntentClass() {
        return MainActivity.class;
    }

    @Override
    protected String getIntentAction() {
        return null;
    }

    @Override
    protected boolean isOpenWithPassword() {
        return true;
    }

    @Override
    protected boolean isAppRunning() {
        return false;
    }
}
