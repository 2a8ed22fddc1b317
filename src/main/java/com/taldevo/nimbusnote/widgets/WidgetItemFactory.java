/*
 * Maps a widget ACTION to the WidgetItemAction object that will launch it. getWidgetItemByAction
 * switches over the action and calls one small helper per supported value to construct a fresh
 * action object. It throws NotFoundWidgetItemActionException when the switch produces nothing.
 * WidgetController passes in the widget id and default-folder flag it holds.
 */
package com.taldevo.nimbusnote.widgets;

import android.content.Context;

import com.taldevo.nimbusnote.widgets.beans.CreateAudioNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreatePaintNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreatePhotoNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreatePlaceReminderNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreateSimpleNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreateTimeReminderNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreateTodoNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.CreateVideoNoteWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.OpenNimbusWidgetAction;
import com.taldevo.nimbusnote.widgets.beans.WidgetItemAction;

@Deprecated
public class WidgetItemFactory {

    /**
     * The exception is checked, so callers must catch it; WidgetController catches it and logs it.
     */
    public static WidgetItemAction getWidgetItemByAction(Widget.ACTION action, Context context, int widgetId, boolean useDefaultFolder) throws NotFoundWidgetItemActionException {
        WidgetItemAction widgetItemAction = null;
        // A null action makes the switch itself throw a NullPointerException before any case is
        // tried.
        switch (action){
            case OPEN_NIMBUS:
                widgetItemAction = openNimbusAction(context);
                break;
            case CREATE_SIMPLE_NOTE:
                widgetItemAction = createSimpleNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_PHOTO_NOTE:
                widgetItemAction = createPhotoNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_TODO_NOTE:
                widgetItemAction = createTodoNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_AUDIO_NOTE:
                widgetItemAction = createAudioNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_VIDEO_NOTE:
                widgetItemAction = createVideoNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_PAINT_NOTE:
                widgetItemAction = createPaintNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_TIME_REMINDER_NOTE:
                widgetItemAction = createTimeReminderNote(context, widgetId, useDefaultFolder);
                break;
            case CREATE_PLACE_REMINDER_NOTE:
                widgetItemAction = createPlaceReminderNote(context, widgetId, useDefaultFolder);
                break;
        }
        if (widgetItemAction == null) {
            // Example: CHOOSE_FOLDER arrives here as null and raises an exception whose message
            // reads "Not found CHOOSE_FOLDER at supported action's list".
            throw new NotFoundWidgetItemActionException(action.toString());
        }
        // The returned object is never null; WidgetController passes it straight to
        // WidgetItemStarter.start.
        return widgetItemAction;
    }

    /**
     * Opening the app needs neither the widget id nor the folder flag, so only the context is
     * passed on.
     */
    private static WidgetItemAction openNimbusAction(Context context) {
        return new OpenNimbusWidgetAction(context);
    }

    /**
     * Each create helper builds a new action object per call and hands it the context, widget id
     * and default-folder flag unchanged.
     */
    private static WidgetItemAction createSimpleNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreateSimpleNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createPhotoNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreatePhotoNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createTodoNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreateTodoNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createAudioNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreateAudioNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createVideoNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreateVideoNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createPaintNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreatePaintNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createTimeReminderNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreateTimeReminderNoteWidgetAction(context, widgetId, useDefaultFolder);
    }

    private static WidgetItemAction createPlaceReminderNote(Context context, int widgetId, boolean useDefaultFolder) {
        return new CreatePlaceReminderNoteWidgetAction(context, widgetId, useDefaultFolder);
    }
}
