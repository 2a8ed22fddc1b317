/*
 * Base for widget actions, each of which turns into an Intent that launches an app screen.
 * Subclasses supply the target class, an optional action string, whether to ask for the password
 * and whether to run in app mode. getIntent combines these with a freshly created temp note.
 */
package com.taldevo.nimbusnote.widgets.beans;

import android.content.Context;
import android.content.Intent;

import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;

@Deprecated
public abstract class WidgetItemAction {

    private Context context;
    private int widgetId;
    private boolean useDefaultFolder;

    public WidgetItemAction(Context context){
        this.context = context;
    }

    public WidgetItemAction(Context context, int widgetId, boolean isDefaultWidgetFolder){
        this.context = context;
        this.widgetId = widgetId;
        this.useDefaultFolder = isDefaultWidgetFolder;
    }

    protected int getWidgetId() {
        return widgetId;
    }

    protected boolean useDefaultWidgetFolder(){
        return useDefaultFolder;
    }

    public boolean isAppRunMode(){
        return isAppRunning();
    }

    private Context getContext() {
        return context;
    }

    /**
     * A temp text note is created on every call, before the action is checked, and its selection
     * id is attached only together with an action. NEW_TASK lets a non-activity context such as a
     * widget start the activity, and CLEAR_TASK replaces any task already open.
     */
    public Intent getIntent() {
        NoteObj note = createTempNoteObj(getWidgetId(), useDefaultWidgetFolder());
        Intent intent = new Intent(getContext(), getIntentClass());
        if (getIntentAction() != null) {
            intent.setAction(getIntentAction());
            intent.putExtra("note_global_id", note.getSelectionId());
        }
        intent.putExtra("show_password", isOpenWithPassword()
                ? NimbusActivity.PASS_MODE.PASS_ON.toString()
                : NimbusActivity.PASS_MODE.PASS_OFF.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Neither parameter is used; the DAO receives null both as the folder id and as the second
     * argument.
     */
    private NoteObj createTempNoteObj(int widgetId, boolean isDefaultWidgetFolder) {
        String folderGlobalId = null;
        return DaoProvider.getNoteObjDao().createTempTextNote(folderGlobalId, null);
    }

    protected abstract Class getIntentClass();

    protected abstract String getIntentAction();

    protected abstract boolean isOpenWithPassword();

    protected abstract boolean isAppRunning();
}
