package com.taldevo.nimbusnote.widgets.one_note;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import co.lorretia.core.utils.AppPreferences;
import co.lorretia.nimbusnote.widgets.OneNoteWidget;
import co.lorretia.note.activity.OneNoteWidgetAccessPasswordActivity;
import com.taldevo.nimbusnote.widgets.Widget;
import com.taldevo.nimbusnote.widgets.WidgetController;
import com.taldevo.nimbusnote.widgets.WidgetService;

public class OneNoteWidgetManager {


    private static void initFragments(RemoteViews remoteViews, Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        initNoteTabFragment(remoteViews, context, appWidgetId, appWidgetManager,OneNoteWidget.class);
        initTodosTabFragment(remoteViews, context, appWidgetId, appWidgetManager,OneNoteWidget.class);
        initFoldersFragment(remoteViews, context, appWidgetId, appWidgetManager,OneNoteWidget.class);
        initNotesListFragment(remoteViews, context, appWidgetId, appWidgetManager,OneNoteWidget.class);
        initSettingsFragment(remoteViews, context, appWidgetId, appWidgetManager,OneNoteWidget.class);
    }

    /**
     * A fresh RemoteViews is built each time and pushed whole, so every click, adapter and label
     * must be set again on each call. The steps run in a fixed order: wire the panes (which may
     * change the stored pane), notify the lists, choose the visible pane, then push.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_one_note);
        initFragments(remoteViews, context, appWidgetId, appWidgetManager);
        callUpdateListViews(appWidgetManager, appWidgetId);
        setFragmentsVisibility(remoteViews,appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private static void initNoteTabFragment(RemoteViews remoteViews, Context context, int appWidgetId, AppWidgetManager appWidgetManager, Class widgetClass) {
        // Each click target is bound to a Widget.ACTION value; handleClickEvent later reads it
        // back from the intent's "ACTION" extra.
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_NIMBUS, R.id.ic_home_note_actionbar_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager, widgetClass);
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_TODOS_FRAGMENT_TAB_NOTE_WIDGET, R.id.ll_todo_tab_note_fragment_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager, widgetClass);
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_SETTINGS_FRAGMENT_ONE_NOTE_WIDGET, R.id.ic_menu_item_1_actionbar_note_fragment_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager, widgetClass);
        WidgetService.setList(R.id.lv_note_content_one_note_widget, remoteViews, context, appWidgetId, NoteTabFragmentRemoteViewService.class);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_NOTE_TITLE_ONE_WIDGET,R.id.lv_note_content_one_note_widget,remoteViews,context,appWidgetId,widgetClass);
        String noteGUID = App.getAppPreferences().getString("note_one_widget_note" + appWidgetId, null);
        if (noteGUID != null) {
            // If the saved note is gone from the database, the widget falls back to the settings
            // pane and forgets the note, so the user must pick again. No label text is set in that
            // branch.
            if (App.getDBOperation().isExistNote(noteGUID)) {
                int todosCount = Note.getNote(noteGUID).getTodoCount();
                if (todosCount > 0) {
                    WidgetService.setText(remoteViews, R.id.tv_todo_tab_note_fragment_one_note_widget, context.getString(R.string.text_todos_one_note_widget) + " (" + todosCount + ")");
                } else {
                    WidgetService.setText(remoteViews, R.id.tv_todo_tab_note_fragment_one_note_widget, context.getString(R.string.text_todos_one_note_widget));
                }
            } else {
                setCurrentFragment(SETTINGS_FRAGMENT, appWidgetId);
                App.getAppPreferences().remove("note_one_widget_note" + appWidgetId);
            }
        } else WidgetService.setText(remoteViews, R.id.tv_todo_tab_note_fragment_one_note_widget, context.getString(R.string.text_todos_one_note_widget));

    }

    private static void initTodosTabFragment(RemoteViews remoteViews, Context context, int appWidgetId, AppWidgetManager appWidgetManager, Class widgetClass) {
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_NIMBUS, R.id.ic_home_todos_one_note_actionbar_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager,widgetClass);
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_NOTE_FRAGMENT_ONE_NOTE_WIDGET, R.id.ll_note_tab_todos_fragment_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager,widgetClass);
        WidgetService.setOnButtonClick(Widget.ACTION.OPEN_SETTINGS_FRAGMENT_ONE_NOTE_WIDGET, R.id.ic_menu_item_1_actionbar_todos_fragment_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager,widgetClass);
        WidgetService.setList(R.id.lv_todos_one_note_widget, remoteViews, context, appWidgetId, TodosTabFragmentRemoteViewService.class);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_TODOS_ONE_NOTE_WIDGET, R.id.lv_todos_one_note_widget, remoteViews, context, appWidgetId,widgetClass);
        String noteGUID = App.getAppPreferences().getString("note_one_widget_note" + appWidgetId, null);
        if (noteGUID != null) {
            if (App.getDBOperation().isExistNote(noteGUID)) {
                int todosCount = Note.getNote(noteGUID).getTodoCount();
                if (todosCount > 0) {
                    WidgetService.setText(remoteViews, R.id.tv_todo_tab_todos_fragment_one_note_widget, context.getString(R.string.text_todos_one_note_widget) + " (" + todosCount + ")");
                } else {
                    WidgetService.setText(remoteViews, R.id.tv_todo_tab_todos_fragment_one_note_widget, context.getString(R.string.text_todos_one_note_widget));
                }
            } else {
                setCurrentFragment(SETTINGS_FRAGMENT, appWidgetId);
                App.getAppPreferences().remove("note_one_widget_note" + appWidgetId);
            }
        } else
            WidgetService.setText(remoteViews, R.id.tv_todo_tab_todos_fragment_one_note_widget, context.getString(R.string.text_todos_one_note_widget));

    }

    /**
     * The folders back arrow maps to BACK_ARROW_FOLDERS, which handleClickEvent turns into a
     * return to the settings pane.
     */
    private static void initFoldersFragment(RemoteViews remoteViews, Context context, int appWidgetId, AppWidgetManager appWidgetManager, Class widgetClass) {
        WidgetService.setOnButtonClick(Widget.ACTION.BACK_ARROW_FOLDERS, R.id.ic_home_folders_actionbar_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager,widgetClass);
        WidgetService.setList(R.id.lv_folders_one_note_widget, remoteViews, context, appWidgetId, FoldersFragmentRemoteViewService.class);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_FOLDERS_ONE_NOTE_WIDGET, R.id.lv_folders_one_note_widget, remoteViews, context, appWidgetId,widgetClass);
    }

    private static void initSettingsFragment(RemoteViews remoteViews, Context context, int appWidgetId, AppWidgetManager appWidgetManager, Class widgetClass) {
        WidgetService.setOnButtonClick(Widget.ACTION.BACK_ARROW_SETTINGS, R.id.ic_home_settings_actionbar_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager,widgetClass);
        WidgetService.setList(R.id.lv_settings_one_note_widget, remoteViews, context, appWidgetId, SettingsFragmentRemoteViewService.class);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_SETTINGS_ONE_NOTE_WIDGET, R.id.lv_settings_one_note_widget, remoteViews, context, appWidgetId,widgetClass);

    }

    /**
     * The notes-list back arrow maps to BACK_ARROW_NOTES, which returns to the folders pane. So
     * the flow is settings, then folders, then notes, and back again.
     */
    private static void initNotesListFragment(RemoteViews remoteViews, Context context, int appWidgetId, AppWidgetManager appWidgetManager, Class widgetClass) {
        WidgetService.setOnButtonClick(Widget.ACTION.BACK_ARROW_NOTES, R.id.ic_home_notes_actionbar_one_note_widget, remoteViews, context, appWidgetId, appWidgetManager,widgetClass);
        WidgetService.setList(R.id.lv_notes_one_note_widget, remoteViews, context, appWidgetId, NotesFragmentRemoteViewService.class);
        WidgetService.setListClick(Widget.ACTION.LIST_CLICK_NOTES_ONE_NOTE_WIDGET, R.id.lv_notes_one_note_widget, remoteViews, context, appWidgetId,widgetClass);
    }

    /**
     * Asks the host to refetch data for all five lists. Each list is served by the
     * RemoteViewsService class bound in its init method.
     */
    private static void callUpdateListViews(AppWidgetManager appWidgetManager, int appWidgetId) {
        callUpdateListView(R.id.lv_note_content_one_note_widget, appWidgetManager, appWidgetId);
        callUpdateListView(R.id.lv_todos_one_note_widget, appWidgetManager, appWidgetId);

        callUpdateListView(R.id.lv_settings_one_note_widget, appWidgetManager, appWidgetId);
        callUpdateListView(R.id.lv_folders_one_note_widget, appWidgetManager, appWidgetId);
        callUpdateListView(R.id.lv_notes_one_note_widget, appWidgetManager, appWidgetId);
    }

    private static void callUpdateListView(int listId, AppWidgetManager appWidgetManager, int appWidgetId) {
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, listId);
    }

    /**
     * The pane is stored per widget id, so several instances can each show a different pane.
     */
    private static void setCurrentFragment(int state, int appWidgetId) {
        App.getAppPreferences().putInt("CURRENT_VISIBLE_FRAGMENT_ONE_NOTE_WIDGET" + appWidgetId, state);
    }

    private static int getCurrentFragment(int appWidgetId) {
        // With no stored value the default is the settings pane, so a newly placed widget opens on
        // settings, where a note is chosen.
        return App.getAppPreferences().getInt("CURRENT_VISIBLE_FRAGMENT_ONE_NOTE_WIDGET" + appWidgetId, SETTINGS_FRAGMENT);
    }

    /**
     * Most actions only store a new pane number; the rebuild that onReceiveHandle runs afterwards
     * makes it visible. Actions not listed here are passed to WidgetController. valueOf throws
     * IllegalArgumentException if the extra is not an exact constant name.
     */
    private static void handleClickEvent(Context context, Intent intent, int appWidgetId) {
        Widget.ACTION action = Widget.ACTION.valueOf(intent.getStringExtra("ACTION"));
        Log.d("Action", "Action: " + action);
        switch (action) {
            case OPEN_SETTINGS_FRAGMENT_ONE_NOTE_WIDGET: {
                setCurrentFragment(SETTINGS_FRAGMENT, appWidgetId);
            }
            break;
            case OPEN_TODOS_FRAGMENT_TAB_NOTE_WIDGET: {
                setCurrentFragment(TODOS_FRAGMENT, appWidgetId);
            }
            break;
            case OPEN_NOTE_FRAGMENT_ONE_NOTE_WIDGET: {
                setCurrentFragment(ONE_NOTE_FRAGMENT, appWidgetId);
            }
            break;
            case OPEN_FOLDERS_FRAGMENT_ONE_NOTE_WIDGET: {
                setCurrentFragment(FOLDERS_FRAGMENT, appWidgetId);
            }
            break;
            case OPEN_NOTES_FRAGMENT_ONE_NOTE_WIDGET: {
                setCurrentFragment(NOTES_FRAGMENT, appWidgetId);
            }
            break;
            case BACK_ARROW_FOLDERS: {
                setCurrentFragment(SETTINGS_FRAGMENT, appWidgetId);
            }
            break;
            case BACK_ARROW_SETTINGS: {
                // Leaving settings requires a chosen note. Without one, a toast is shown and this
                // break leaves the switch, so the stored pane stays on settings.
                if (App.getAppPreferences().getString("note_one_widget_note" + appWidgetId, null) == null) {
                    Toast.makeText(context, context.getString(R.string.text_select_note), Toast.LENGTH_LONG).show();
                    break;
                }
                setCurrentFragment(ONE_NOTE_FRAGMENT, appWidgetId);
            }
            break;
            case BACK_ARROW_NOTES: {
                setCurrentFragment(FOLDERS_FRAGMENT, appWidgetId);
            }
            break;
            case LIST_CLICK_SETTINGS_ONE_NOTE_WIDGET: {
                settingsListClick(context, intent, appWidgetId);
            }
            break;
            case LIST_CLICK_SETTINGS_ONE_NOTE_WIDGET_PASS_OK: {
                settingsPasswordAccess(context, intent, appWidgetId);
            }
            break;
            case LIST_CLICK_FOLDERS_ONE_NOTE_WIDGET: {
                foldersListClick(context, intent, appWidgetId);
            }
            break;
            case LIST_CLICK_NOTES_ONE_NOTE_WIDGET: {
                notesListClick(context, intent, appWidgetId);
            }
            break;
            case LIST_CLICK_TODOS_ONE_NOTE_WIDGET: {
                todosListClick(context, intent, appWidgetId);
            }
            break;
            case LIST_CLICK_NOTE_TITLE_ONE_WIDGET:{
                noteTitleClick(context,intent,appWidgetId);
            } break;
            default: {
                WidgetController.getInstance(appWidgetId, context).execAction(action);
            }
            break;
        }
    }

    /**
     * A tap on the note content list forwards the note loaded by its GUID to the controller as a
     * LIST_CLICK_NOTES action. It does not change the pane.
     */
    private static void noteTitleClick(Context context, Intent intent, int appWidgetId) {
        String noteGUID = intent.getStringExtra("NOTE");
        if (noteGUID == null) return;
        WidgetController.getInstance(appWidgetId,context).onListCLick(Widget.ACTION.LIST_CLICK_NOTES, Note.getNote(noteGUID));
    }

    private static void notesListClick(Context context, Intent intent, int appWidgetId) {
        String noteGUID = intent.getStringExtra("NOTE");
        // Taps on notes that are not downloaded are ignored entirely, so the pane and selection
        // stay unchanged.
        if (noteGUID == null || !NoteOperator.isDownloaded(context, Note.getNote(noteGUID))) return;
        // Picking an existing note commits the browsing state. The temporary folder key is
        // dropped, and the saved folder becomes the note's parent. If the note is missing, the
        // selection is cleared instead, yet the note pane is still shown.
        if (App.getDBOperation().isExistNote(noteGUID)) {
            App.getAppPreferences().remove("note_one_widget_folder_temp" + appWidgetId);
            App.getAppPreferences().putString("note_one_widget_folder" + appWidgetId, App.getDBOperation().getNoteParentId(noteGUID));
            App.getAppPreferences().putString("note_one_widget_note" + appWidgetId, noteGUID);
        } else {
            App.getAppPreferences().remove("note_one_widget_note" + appWidgetId);
            App.getAppPreferences().remove("note_one_widget_folder_temp" + appWidgetId);
        }
        setCurrentFragment(ONE_NOTE_FRAGMENT, appWidgetId);
    }

    private static void todosListClick(Context context, Intent intent, int appWidgetId) {
        String todoId = intent.getStringExtra("TODO_ID");
        String noteId = intent.getStringExtra("PARENT_ID");
        boolean important = intent.getBooleanExtra("CHECKED", false);
        if (todoId == null || noteId == null) return;
        WidgetService.updateTodo(todoId, noteId, important);
        setCurrentFragment(TODOS_FRAGMENT, appWidgetId);
    }

    private static void foldersListClick(Context context, Intent intent, int appWidgetId) {
        String folderId = intent.getStringExtra("FOLDER");
        // A missing or unknown folder clears both folder keys. A valid folder is stored only under
        // the temporary key, so the saved folder changes only when a note is picked in
        // notesListClick. Either way the notes pane opens next.
        if (folderId == null || !App.getDBOperation().isExistFolder(folderId)) {
            App.getAppPreferences().remove("note_one_widget_folder_temp" + appWidgetId);
            App.getAppPreferences().remove("note_one_widget_folder" + appWidgetId);
        } else
            App.getAppPreferences().putString("note_one_widget_folder_temp" + appWidgetId, folderId);
        setCurrentFragment(NOTES_FRAGMENT, appWidgetId);
    }

    private static void settingsListClick(Context context, Intent intent, int appWidgetId) {
        String action = intent.getStringExtra("SETTING_ACTION");
        // valueOf throws if "SETTING_ACTION" is absent or not a Setting.ACTION name.
        Setting.ACTION a = Setting.ACTION.valueOf(action);
        switch (a) {
            case SELECT_NOTE: {
                App.loadApplicationPreferences(); // Need to be sure what this config is already load
                // An APP_LOCK_PASSWORD of -1 means no lock, so the widget goes straight to
                // folders. Otherwise settingsPasswordAccess checks the intent's "PASS" extra.
                if (Account.APP_LOCK_PASSWORD != -1) {
                    settingsPasswordAccess(context, intent, appWidgetId);
                } else {
                    setCurrentFragment(FOLDERS_FRAGMENT, appWidgetId);
                }
            }
            break;
            case VISIBILITY_CONTROL: {
                // The tapped view's screen bounds are saved under the four RECT_* keys before the
                // transparency activity starts.
                Rect bounds  = intent.getSourceBounds();
                Intent i = new Intent(context, OneNoteWidgetTransparentSettingActivity.class);
                i.setAction("com.bvblogic.nimbusnote.activities.settransparentactivity");
                AppPreferences appPreferences = App.getAppPreferences();
                appPreferences.putInt("RECT_LEFT",  bounds.left);
                appPreferences.putInt("RECT_RIGHT",  bounds.right);
                appPreferences.putInt("RECT_TOP",  bounds.top);
                appPreferences.putInt("RECT_BOTTOM",  bounds.bottom);
                // Starting an activity from a non-activity context, such as the one a broadcast
                // receiver gets, requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also clears any task
                // already holding that activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
            break;
            default:
                break;

        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric "PASS". A missing or wrong
     * password records this widget's id under one shared key, so only the latest request is kept,
     * then opens the password screen and returns without changing the pane. For example, with lock
     * 1234 and PASS "1234", the folders pane opens.
     */
    private static void settingsPasswordAccess(Context context, Intent intent, int appWidgetId) {
        App.loadApplicationPreferences(); // Need to be sure what this config is already load
        String pass = intent.getStringExtra("PASS");
        if (Account.APP_LOCK_PASSWORD != -1) {
            if (pass == null || Integer.parseInt(pass) != Account.APP_LOCK_PASSWORD) {
                App.getAppPreferences().putInt("note_one_widget_access_password_widget_id", appWidgetId);
                Intent i = new Intent(context, OneNoteWidgetAccessPasswordActivity.class);
                i.setAction("com.bvblogic.nimbusnote.activities.onenotewidgetaccesspasswordactivity");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                return;
            }
        }
        setCurrentFragment(FOLDERS_FRAGMENT, appWidgetId);
    }

    /**
     * These numbers are persisted per widget, so changing a value would make stored panes map to a
     * different pane.
     */
    private static final int ONE_NOTE_FRAGMENT = 1;
    private static final int TODOS_FRAGMENT = 2;
    private static final int SETTINGS_FRAGMENT = 3;
    private static final int FOLDERS_FRAGMENT = 4;
    private static final int NOTES_FRAGMENT = 5;


    private static void setFragmentsVisibility(RemoteViews remoteViews, int appWidgetId) {
        // Alpha is read from one key shared by all instances and defaults to 255 (opaque). It
        // becomes a white background; for example, 128 gives half-transparent white. Only the
        // visible pane's container gets it.
        int alpha = App.getAppPreferences().getInt("note_one_widget_visibility",255);
        // All panes are hidden first so that at most one is shown. A stored value outside 1–5
        // matches no case and leaves every pane invisible.
        remoteViews.setViewVisibility(R.id.ll_container_note_fragment_one_note_widget, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.ll_container_folders_fragment_one_note_widget, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.ll_container_todos_fragment_one_note_widget, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.ll_container_notes_fragment_one_note_widget, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.ll_container_settings_fragment_one_note_widget, View.INVISIBLE);
        switch (getCurrentFragment(appWidgetId)) {
            case ONE_NOTE_FRAGMENT: {
                remoteViews.setViewVisibility(R.id.ll_container_note_fragment_one_note_widget, View.VISIBLE);
                remoteViews.setInt(R.id.rl_one_note_content_container,"setBackgroundColor", Color.argb(alpha,255,255,255));
            }
            break;
            case SETTINGS_FRAGMENT: {
                remoteViews.setViewVisibility(R.id.ll_container_settings_fragment_one_note_widget, View.VISIBLE);
                remoteViews.setInt(R.id.rl_settings_container_one_note_widget,"setBackgroundColor", Color.argb(alpha,255,255,255));
            }
            break;
            case FOLDERS_FRAGMENT: {
                remoteViews.setViewVisibility(R.id.ll_container_folders_fragment_one_note_widget, View.VISIBLE);
                remoteViews.setInt(R.id.rl_folders_container_one_note_widget,"setBackgroundColor", Color.argb(alpha,255,255,255));
            }
            break;
            case NOTES_FRAGMENT: {
                remoteViews.setViewVisibility(R.id.ll_container_notes_fragment_one_note_widget, View.VISIBLE);
                remoteViews.setInt(R.id.rl_notes_container_one_note_widget,"setBackgroundColor", Color.argb(alpha,255,255,255));
            }
            break;
            case TODOS_FRAGMENT: {
                remoteViews.setViewVisibility(R.id.ll_container_todos_fragment_one_note_widget, View.VISIBLE);
                remoteViews.setInt(R.id.rl_todos_container_one_note_widget,"setBackgroundColor", Color.argb(alpha,255,255,255));
            }
            break;
        }
    }

    /**
     * A null intent is ignored. A missing widget id becomes INVALID_APPWIDGET_ID, which still lets
     * the click handler run but skips the single-widget rebuild.
     */
    public static void onReceiveHandle(Context context, Intent intent) {
        if (intent != null) {
            boolean alredyUpdated = false;
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // The update-all broadcast rebuilds every instance of this provider and sets the flag,
            // so the same widgets are not rebuilt again below.
            if (intent.getAction()!=null && intent.getAction().equals("com.bvblogic.nimbusnote.widget.UPDATE_ALL_WIDGET")) {
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), OneNoteWidget.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                for (int id : appWidgetIds) {
                    OneNoteWidgetManager.updateAppWidget(context, appWidgetManager, id);
                }
                alredyUpdated = true;
            } else if (intent.getExtras() != null && intent.getStringExtra("ACTION") != null) {
                handleClickEvent(context, intent, appWidgetId);
            }
            // After a click, or after any other intent with a valid id, that one widget is rebuilt
            // so the new pane or selection shows on screen.
            if (!alredyUpdated && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                OneNoteWidgetManager.updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}
