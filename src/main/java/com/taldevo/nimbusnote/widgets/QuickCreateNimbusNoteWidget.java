/*
 * Drives a quick-create home-screen widget whose buttons each start one kind of new note.
 * updateAppWidget builds the layout and gives each button a broadcast PendingIntent aimed back at
 * this provider, carrying the Widget.ACTION name and the widget id. It then hides buttons per
 * preference and pushes the views. onReceive lets the base class dispatch standard widget
 * broadcasts such as onUpdate. It then either rebuilds every instance on UPDATE_WIDGET or passes a
 * button's ACTION extra to WidgetController. Button clicks carry no intent action, so they always
 * reach execBtnAction.
 */
package com.taldevo.nimbusnote.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import co.lorretia.core.utils.AppPreferences;

public class QuickCreateNimbusNoteWidget extends AppWidgetProvider {


    /**
     * Broadcast action that onReceive matches ignoring case to rebuild every instance of this
     * widget; the intent needs no widget ids.
     */
    public static final String UPDATE_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_QUICK_CREATE_NOTE_WIDGET";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            updateAppWidget(context, appWidgetManager, appWidgetId);

        }

    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }


    void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quick_create_note);
        // Every button is registered on the same RemoteViews, which reaches the widget only in the
        // single updateAppWidget call at the end.
        setOnButtonClick(Widget.ACTION.OPEN_NIMBUS, R.id.btn_logo_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_SIMPLE_NOTE, R.id.btn_create_simple_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_PHOTO_NOTE, R.id.btn_create_photo_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_TODO_NOTE, R.id.btn_create_todo_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_AUDIO_NOTE, R.id.btn_create_voice_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_VIDEO_NOTE, R.id.btn_create_video_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_PAINT_NOTE, R.id.btn_create_paint_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_TIME_REMINDER_NOTE, R.id.btn_create_time_reminder_note_widget, views, context, appWidgetId, appWidgetManager);
        setOnButtonClick(Widget.ACTION.CREATE_PLACE_REMINDER_NOTE, R.id.btn_create_place_reminder_note_widget, views, context, appWidgetId, appWidgetManager);

        hideNotUsedViews(views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void hideNotUsedViews(RemoteViews views) {
        AppPreferences appPreferences = App.getAppPreferences();
        // Without preferences no visibility is changed and each button keeps what the layout
        // declares.
        if (appPreferences != null) {
            // The first four buttons default to shown and the last four default to this flag, e.g.
            // where isTablet is false and nothing is saved, only the logo plus the text, camera,
            // to-do and audio buttons appear.
            boolean isTablet = App.getGlobalAppContext().getResources().getBoolean(R.bool.isTablet);

            boolean isTextIcoShow = appPreferences.getBoolean("quick_note_widget_item_text", true);
            boolean isCameraIcoShow = appPreferences.getBoolean("quick_note_widget_item_camera", true);
            boolean isTodoIcoShow = appPreferences.getBoolean("quick_note_widget_item_todo", true);
            boolean isAudioIcoShow = appPreferences.getBoolean("quick_note_widget_item_audio", true);
            boolean isVideoIcoShow = appPreferences.getBoolean("quick_note_widget_item_video", isTablet);

            boolean isPainterIcoShow = appPreferences.getBoolean("quick_note_widget_item_painter", isTablet);
            boolean isWhereDidIputIcoShow = appPreferences.getBoolean("quick_note_widget_item_time_reminder", isTablet);
            boolean isPlaceReminderIcoShow = appPreferences.getBoolean("quick_note_widget_item_place_reminder", isTablet);

            // The logo button is never hidden by this method.
            views.setViewVisibility(R.id.btn_logo_widget, View.VISIBLE);

            views.setViewVisibility(R.id.btn_create_simple_note_widget, (isTextIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_photo_note_widget, (isCameraIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_todo_note_widget, (isTodoIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_voice_note_widget, (isAudioIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_video_note_widget, (isVideoIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_paint_note_widget, (isPainterIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_time_reminder_note_widget, (isWhereDidIputIcoShow) ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.btn_create_place_reminder_note_widget, (isPlaceReminderIcoShow) ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so AppWidgetProvider still routes system widget broadcasts to onUpdate and
        // the other callbacks; those broadcasts then also reach the branch below.
        super.onReceive(context, intent);

        if (intent != null) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(UPDATE_WIDGET)) {
                updateWidget(context);
            } else {
                // Everything except UPDATE_WIDGET lands here; an intent without an "ACTION" extra,
                // such as a system widget broadcast, is ignored by execBtnAction.
                execBtnAction(context, intent, appWidgetId);
            }
        }

    }

    private void updateWidget(Context context) {
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Rebuilds every instance registered for this provider class, so preference changes reach
        // all of them at once.
        int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
        for (int appWidgetId : ids) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    private void setOnButtonClick(Widget.ACTION action, int viewId, RemoteViews rv, Context context, int appWidgetId, AppWidgetManager appWidgetManager) {

        // The intent targets this provider explicitly and sets no action, so a click comes back
        // through onReceive into execBtnAction.
        Intent intentCreateSimpleNote = new Intent(context, QuickCreateNimbusNoteWidget.class);
        // execBtnAction turns this string back with Widget.ACTION.valueOf, so the round trip
        // relies on toString returning the enum constant's name.
        intentCreateSimpleNote.putExtra("ACTION", action.toString());
        intentCreateSimpleNote.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // the view id doubles as request code so each button gets its own PendingIntent
        PendingIntent pendingSimpleNoteIntent = PendingIntent.getBroadcast(context, viewId, intentCreateSimpleNote, 0);
        rv.setOnClickPendingIntent(viewId, pendingSimpleNoteIntent);
    }


    private void execBtnAction(Context context, Intent intent, int widgetId) {
        String action = intent.getStringExtra("ACTION");
        if (action != null) {
            // The controller is taken per widget id and set with defaultFolder(true) before
            // execAction runs; a name that matches no constant makes valueOf throw
            // IllegalArgumentException.
            WidgetController.getInstance(widgetId, context).defaultFolder(true).execAction(Widget.ACTION.valueOf(action));
        }
    }
}
