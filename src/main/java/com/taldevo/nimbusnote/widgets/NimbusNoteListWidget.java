package com.taldevo.nimbusnote.widgets;

import co.lorretia.nimbusnote.widgets.services.NotesListRemoteViewsService;
import co.lorretia.note.service.TodosListRemoteViewService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;

public class NimbusNoteListWidget extends AppWidgetProvider {

    public static final String UPDATE_WIDGET = "com.bvblogic.nimbusnote.widget.UPDATE_WIDGET";

    /**
     * Panel flags stored in preferences by setCurrentFragment; NOTES_FRAGMENT is also the default
     * when nothing is stored.
     */
    private final int NOTES_FRAGMENT = 1;
    private final int FOLDERS_FRAGMENT = 2;
    private final int TODOS_FRAGMENT = 3;
    private int CURRENT_VISIBLE_FRAGMENT;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        // Each id is rebuilt independently through updateAppWidget.
        final int N = widgetIds.length;
        for (int i = 0; i < N; i++) {
            Log.d("onUpdate Widget", " widgetId: " + widgetIds[i]);
            updateAppWidget(context, appWidgetManager, widgetIds[i]);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }


    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                         int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_notes_list);

        // Per-widget key for the note this widget refers to; null means none is stored.
        String globalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);

        // The stored note no longer exists: drop the widget's note state and show the folders list
        if (globalId != null && !App.getDBOperation().isExistNote(globalId)) {
            App.getAppPreferences().remove("note_one_widget_note" + widgetId);
            // These two keys carry no widget id, so removing them affects every widget instance.
            App.getAppPreferences().remove("note_one_widget_folder");
            App.getAppPreferences().remove("note_one_widget_folder_temp");
            setCurrentFragment(FOLDERS_FRAGMENT, widgetId);
        }

        // All three panels are set up on every update whatever is visible, so a panel switch only
        // changes visibility.
        initNotesListFragment(remoteViews, context, widgetId, appWidgetManager);
        initFoldersListFragment(remoteViews, context, widgetId, appWidgetManager);
        initTodosListFragment(remoteViews, context, widgetId, appWidgetManager);
        Log.d("WIdget", "updateAppWidget state: " + CURRENT_VISIBLE_FRAGMENT);
        // Visibility is read back from preferences, so a switch stored by setCurrentFragment
        // earlier in this call takes effect here.
        setFragmentsVisibility(remoteViews, widgetId);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        // Notifying after the views are pushed makes each list service run onDataSetChanged again,
        // e.g. the folder adapter re-reads the chosen folder.
        callUpdateListViews(appWidgetManager, widgetId);
    }

    private void callUpdateListViews(AppWidgetManager appWidgetManager, int widgetId) {
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lv_notes_nimbusnote_list_widget);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lv_folders_nimbusnote_list_widget);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lv_todos_nimbusnote_list_widget);
    }

    private void setCurrentFragment(int fragmentFlag, int widgetId) {
        // Stored in preferences rather than in a field because a manifest receiver gets a new
        // instance for each broadcast.
        App.getAppPreferences().putInt("CURRENT_VISIBLE_FRAGMENT" + widgetId, fragmentFlag);
    }

    private int getCurrentFragment(int widgetId) {
        return App.getAppPreferences().getInt("CURRENT_VISIBLE_FRAGMENT" + widgetId, NOTES_FRAGMENT);
    }

    /**
     * set Visibility INVISIBLE if layout is not current
     */
    private void setFragmentsVisibility(RemoteViews rv, int widgetId) {
        // A stored value matching no case leaves the layout's own visibility in place.
        switch (getCurrentFragment(widgetId)) {
            case NOTES_FRAGMENT:
                rv.setViewVisibility(R.id.ll_container_notes_fragment_list_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_container_folders_fragment_list_widget, View.INVISIBLE);
                rv.setViewVisibility(R.id.ll_container_todos_fragment_list_widget, View.INVISIBLE);
                break;
            case FOLDERS_FRAGMENT:
                rv.setViewVisibility(R.id.ll_container_folders_fragment_list_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_container_notes_fragment_list_widget, View.INVISIBLE);
                rv.setViewVisibility(R.id.ll_container_todos_fragment_list_widget, View.INVISIBLE);
                break;
            case TODOS_FRAGMENT:
                rv.setViewVisibility(R.id.ll_container_todos_fragment_list_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.ll_container_notes_fragment_list_widget, View.INVISIBLE);
                rv.setViewVisibility(R.id.ll_container_folders_fragment_list_widget, View.INVISIBLE);
                break;
        }
    }

    /**
     * Wires the five create-note buttons, the home icon that opens the app and the menu icon whose
     * CHOOSE_FOLDER action switches to the folders panel.
     */
    private void initNotesListFragment(RemoteViews remoteViews, Context context, int widgetId, AppWidgetManager appWidgetManager) {

        WidgetService.setOnButtonClick(Widget.ACTION.CREATE_SIMPLE_NOTE, R.id.btn_create_simple_note_nimbusnote_list_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setOnButtonClick(Widget.ACTION.CREATE_PHOTO_NOTE, R.id.btn_create_photo_note_nimbusnote_list_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setOnButtonClick(Widget.ACTION.CREATE_TODO_NOTE, R.id.btn_create_todo_note_nimbusnote_list_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setOnButtonClick(Widget.ACTION.CREATE_AUDIO_NOTE, R.id.btn_create_voice_note_nimbusnote_list_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setOnButtonClick(Widget.ACTION.CREATE_VIDEO_NOTE, R.id.btn_create_video_note_nimbusnote_list_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_NIMBUS, R.id.ic_home_notes_actionbar_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setOnButtonClick(Widget.ACTION.CHOOSE_FOLDER, R.id.ic_menu_item_1_notes_actionbar_widget, remoteViews, context, widgetId, appWidgetManager, getClass());

        WidgetService.setList(R.id.lv_notes_nimbusnote_list_widget, remoteViews, context, widgetId, NotesListRemoteViewsService.class);
        WidgetService.setActionBarTitle(WidgetService.getNoteFragmentTitle(widgetId), R.id.tv_title_notes_actionbar_widget, remoteViews);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_NOTES, R.id.lv_notes_nimbusnote_list_widget, remoteViews, context, widgetId, getClass());
    }

    /**
     * The back arrow's BACK_ARROW_FOLDERS returns to notes; folder rows fill FOLDER into the
     * LIST_CLICK_FOLDERS template.
     */
    private void initFoldersListFragment(RemoteViews remoteViews, Context context, int widgetId, AppWidgetManager appWidgetManager) {

        WidgetService.setOnButtonClick(Widget.ACTION.BACK_ARROW_FOLDERS, R.id.ic_home_folders_actionbar_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setList(R.id.lv_folders_nimbusnote_list_widget, remoteViews, context, widgetId, FoldersListRemoteViewService.class);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_FOLDERS, R.id.lv_folders_nimbusnote_list_widget, remoteViews, context, widgetId, getClass());

    }

    private void initTodosListFragment(RemoteViews remoteViews, Context context, int widgetId, AppWidgetManager appWidgetManager) {

        WidgetService.setOnButtonClick(Widget.ACTION.BACK_ARROW_TODOS, R.id.ic_home_todos_actionbar_widget, remoteViews, context, widgetId, appWidgetManager, getClass());
        WidgetService.setList(R.id.lv_todos_nimbusnote_list_widget, remoteViews, context, widgetId, TodosListRemoteViewService.class);
        WidgetService.setActionBarTitle(WidgetService.getTodoFragmentNoteTitle(widgetId), R.id.tv_title_todos_actionbar_widget, remoteViews);
        WidgetService.setActionBarTitle(WidgetService.getTodoFragmentTodosCount(widgetId), R.id.tv_todo_count_actionbar_widget, remoteViews);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_TODOS, R.id.lv_todos_nimbusnote_list_widget, remoteViews, context, widgetId, getClass());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as the system update, to onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);
        if (intent != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Missing extra gives INVALID_APPWIDGET_ID, which skips the single-widget redraw
            // below.
            int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (intent.getAction() != null && intent.getAction().equals("com.bvblogic.nimbusnote.widget.UPDATE_ALL_WIDGET")) {
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                        getClass().getName());
                // Only instances of this provider class are included.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                for (int id : appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, id);
                }
            } else {
                // Click broadcasts are recognised by a non-null ACTION string extra.
                if ((intent.getExtras() != null) && (intent.getStringExtra("ACTION") != null)) {
                    handleClickEvent(context, intent, widgetID);
                }
            }
            // Redrawing after handling makes a panel switch or stored choice visible at once; an
            // update-all broadcast that also names a widget redraws that one twice.
            if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
                updateAppWidget(context, appWidgetManager, widgetID);
            }
        }
    }

    private void handleClickEvent(Context context, Intent intent, int widgetId) {
        // ACTION must be the exact name of a Widget.ACTION constant, or valueOf throws
        // IllegalArgumentException.
        Widget.ACTION action = Widget.ACTION.valueOf(intent.getStringExtra("ACTION"));
        Log.d("Action", "Action: " + action);
        switch (action) {

            // Both back arrows return to the notes panel.
            case BACK_ARROW_FOLDERS:
                setCurrentFragment(NOTES_FRAGMENT, widgetId);
                break;
            case BACK_ARROW_TODOS:
                setCurrentFragment(NOTES_FRAGMENT, widgetId);
                break;
            case CHOOSE_FOLDER:
                setCurrentFragment(FOLDERS_FRAGMENT, widgetId);
                break;
            case LIST_CLICK_NOTES:
                String jsonNote = intent.getStringExtra("NOTE");
                String jsonTodo = intent.getStringExtra("TODO");
                Note note = null;
                Note todo = null;
                if (jsonNote != null) note = Note.getNote(jsonNote);
                if (jsonTodo != null) todo = Note.getNote(jsonTodo);
                if (note != null && note.getGlobalId() != null) {
                    WidgetController.getInstance(widgetId, context).onListCLick(Widget.ACTION.LIST_CLICK_NOTES, note);
                } else if (todo != null && todo.getGlobalId() != null) {
                    if (NoteOperator.isDownloaded(context, todo)) {
                        setCurrentFragment(TODOS_FRAGMENT, widgetId);
                        App.getAppPreferences().putString("todoWidget" + widgetId, todo.getGlobalId());
                    }
                }
                break;
            case LIST_CLICK_FOLDERS:
                // The folder id is stored under DEFAULT_FOLDER plus the widget id, the key
                // FoldersListWidgetAdapter reads, and the widget returns to the notes panel.
                String globalId = intent.getStringExtra("FOLDER");
                if (globalId != null) {
                    setCurrentFragment(NOTES_FRAGMENT, widgetId);
                    App.getAppPreferences().putString(Account.DEFAULT_FOLDER + widgetId, globalId);
                }
                break;
            case LIST_CLICK_TODOS:
                String todoGlobalId = intent.getStringExtra("TODO_ID");
                String noteGlobalId = intent.getStringExtra("PARENT_ID");
                boolean checked = intent.getBooleanExtra("CHECKED", false);
                if (todoGlobalId != null && noteGlobalId != null) {
                    WidgetService.updateTodo(todoGlobalId, noteGlobalId, checked);
                    setCurrentFragment(TODOS_FRAGMENT, widgetId);
                }
                break;
            default:
                // Remaining actions, such as creating notes or opening the app, are handed to
                // WidgetController.execAction.
                WidgetController.getInstance(widgetId, context).execAction(action);
                break;
        }
    }

}
