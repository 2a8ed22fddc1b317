package com.taldevo.nimbusnote.widgets.beans;

import android.content.Context;

import co.lorretia.note.fragment.todo.TodoFragment;

@Deprecated
public class CreateTodoNoteWidgetAction extends WidgetItemAction {

    public CreateTodoNoteWidgetAction(Context context, int widgetId, boolean isDefaultWidgetFolder) {
        super(context, widgetId, isDefaultWidgetFolder);
    }

    @Override
    protected Class getIntentClass() {
        return TodoFragment.class;
    }

    @Override
    protected String getIntentAction() {
        // Non-null, so getIntent sets it as the action and adds the temporary note's id as
        // note_global_id.
        return "com.bvblogic.nimbusnote.activities.quicktodoactivity_CREATE_NEW_TODO";
    }

    @Override
    protected boolean isOpenWithPassword() {
        return false;
    }

    @Override
    protected boolean isAppRunning() {
        // This value is what isAppRunMode() reports to callers.
        return true;
    }
}
