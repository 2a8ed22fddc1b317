/*
 * Widget action that opens the note editor to create a new audio note, with no password prompt and
 * app-run mode on. The widget id and default-folder flag are passed to the base class, which keeps
 * them.
 */
package com.taldevo.nimbusnote.widgets.beans;

import android.content.Context;

import co.lorretia.nimbusnote.activities.EditNoteActivity;

@Deprecated
public class CreateAudioNoteWidgetAction extends WidgetItemAction {

    public CreateAudioNoteWidgetAction(Context context, int widgetId, boolean isDefaultWidgetFolder) {
        super(context, widgetId, isDefaultWidgetFolder);
    }

    @Override
    protected Class getIntentClass() {
        return EditNoteActivity.class;
    }

    @Override
    protected String getIntentAction() {
        return "com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_AUDIO_NOTE";
    }

    @Override
    protected boolean isOpenWithPassword() {
        return false;
    }

    @Override
    protected boolean isAppRunning() {
        return true;
    }
}
