/*
 * Widget action that opens the note editor to start a new photo note, with no password prompt and
 * app-run mode on. Only the context reaches the base class, so the widget id and folder flag are
 * not stored.
 */
package com.taldevo.nimbusnote.widgets.beans;

import android.content.Context;

import co.lorretia.nimbusnote.activities.EditNoteActivity;

@Deprecated
public class CreatePhotoNoteWidgetAction extends WidgetItemAction {

    public CreatePhotoNoteWidgetAction(Context context, int widgetId, boolean isDefaultWidgetFolder) {
        super(context);
    }

    @Override
    protected Class getIntentClass() {
        return EditNoteActivity.class;
    }

    @Override
    protected String getIntentAction() {
        return "com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PHOTO_NOTE";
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
