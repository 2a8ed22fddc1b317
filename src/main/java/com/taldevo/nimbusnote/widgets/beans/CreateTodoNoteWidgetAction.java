package com.taldevo.nimbusnote.widgets.beans;

import android.content.Context;
import android.content.Intent;

import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.fragment.todo.TodoFragment;

@Deprecated
public class CreateTodoNoteWidgetAction extends WidgetItemAction {

    public CreateTodoNoteWidgetAction(Context context, int widgetId, boolean isDefaultWidgetFolder) {
        super(context, widgetId, isDefaultWidgetFolder);
    }

    @Override
    public Intent getIntent() {
        // OnePanelActivity shows the fragment its intent names.
        return super.getIntent().putExtra(BaseOnePanelActivity.Companion.getFRAGMENT_CLASS_NAME_ARG(), TodoFragment.class.getName());
    }

    @Override
    protected Class getIntentClass() {
        return OnePanelActivity.class;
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
