/*
 * Routes widget actions to activities. getInstance builds a fresh controller on each call and
 * keeps it in a static field. execAction passes an action through WidgetItemFactory with the
 * widget id and default-folder flag, then starts the result with WidgetItemStarter. onListCLick
 * handles a tap on a note row by opening the note preview, first checking connectivity when the
 * note is not downloaded. Call defaultFolder before execAction, since the flag is read when the
 * action is built.
 */
package com.taldevo.nimbusnote.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.utils.RxConnectionChecker;
import com.taldevo.nimbusnote.widgets.beans.WidgetItemAction;

@Deprecated
public class WidgetController {

    private ActionExecutor executor;
    private int            widgetId;
    private boolean         useDefaultFolder;
    private static WidgetController widgetController;

    public static WidgetController getInstance(int widgetId, Context context){
        widgetController = new WidgetController(widgetId, context);
        return widgetController;
    }

    private WidgetController(int widgetId, Context context) {
        this.executor = new ActionExecutor(context);
        this.widgetId = widgetId;
    }

    /**
     * Returns the static, most recently created controller, which is this one when chained
     * directly after getInstance.
     */
    public WidgetController defaultFolder(boolean useDefaultFolder){
        this.useDefaultFolder = useDefaultFolder;
        return widgetController;
    }

    public void execAction(Widget.ACTION action){
        try {
            executor.execAction(action);
        } catch (NotFoundWidgetItemActionException e) {
            e.printStackTrace();
        }
    }

    public void onListCLick(Widget.ACTION action, Object listItem){
        executor.onListClick(action, listItem);
    }

    private class ActionExecutor{
        private Context context;

        ActionExecutor(Context context){
            this.context = context;
        }

        private void execAction(Widget.ACTION action) throws NotFoundWidgetItemActionException {
            WidgetItemAction widgetItemByAction = getWidgetItemByAction(action);
            WidgetItemStarter.start(context, widgetItemByAction);
        }

        private WidgetItemAction getWidgetItemByAction(Widget.ACTION action) throws NotFoundWidgetItemActionException {
            return WidgetItemFactory.getWidgetItemByAction(action, context, widgetId, useDefaultFolder);
        }

        @SuppressLint("StringFormatInvalid")
        private void onListClick(Widget.ACTION action, Object listItem){
            // Only LIST_CLICK_NOTES is handled and any other action does nothing; for this case
            // listItem must be a NoteObj or the cast throws.
            switch (action){
                case LIST_CLICK_NOTES:
                    NoteObj noteItem = (NoteObj) listItem;
                    if(noteItem.realmGet$isDownloaded()){
                        onNoteListItemClick(noteItem);
                    } else {
                        // A note not yet downloaded opens only after the connection check
                        // succeeds; on error a long toast names the note instead.
                        RxConnectionChecker.checkConnection().subscribe(dataOnly -> {
                                    onNoteListItemClick(noteItem);
                                },
                                     error -> {
                                     Toast.makeText(context,
                                                    context.getString(R.string.text_cant_download_note, noteItem.getTitle()),
                                                    Toast.LENGTH_LONG)
                                             .show();
                                 });
                    }

                    break;
            }
        }

        private void onNoteListItemClick(NoteObj noteObj){
            Intent intent = OnePanelActivity.getStartIntent(context, PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, noteObj.getGlobalId());
            intent.setAction("com.bvblogic.nimbusnote.activities.previewnoteactivity_PREVIEW_NOTE");
            intent.putExtra("NOTE", noteObj.getSelectionId());
            intent.putExtra("show_password", NimbusActivity.PASS_MODE.PASS_ON.toString());
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // replaces whatever task the activity already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
