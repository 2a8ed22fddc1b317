/*
 * Feeds a home-screen list widget with the notes of one folder through the RemoteViewsFactory
 * callbacks. onCreate and onDataSetChanged both pick the folder from a preference keyed by the
 * widget id. onDataSetChanged then reloads and sorts the list that getCount, getViewAt and
 * getLoadingView read. An empty load becomes one null entry, so the list keeps one row and
 * getLoadingView can tell an empty folder from a pending load. Each note row carries fill-in
 * intents holding the note's global id and the widget id.
 */
package com.taldevo.nimbusnote.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.comparators.NoteSort91Comparator;
import com.taldevo.nimbusnote.material.v3.utils.loaders.NotesListLoader;

import java.util.ArrayList;
import java.util.Collections;

class NotesListWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Read once from EXTRA_APPWIDGET_ID, falling back to INVALID_APPWIDGET_ID when the extra is
     * missing, and appended to the folder preference key.
     */
    private int widgetId;
    private ArrayList<Note> notes;
    private String folderGlobalId;

    NotesListWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET","NimbusNoteListWidgetAdapter CONSTRUCTOR");
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }

    @Override
    public void onCreate() {

        // The key is Account.DEFAULT_FOLDER followed by the widget id, e.g. widget 7 reads
        // DEFAULT_FOLDER + "7"; with nothing stored, the DEFAULT_FOLDER value itself is used as
        // the folder id.
        this.folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        this.notes = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        notes.clear();
        this.folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        // The loader runs synchronously here, since onDataSetChanged is the factory callback where
        // long-running loading is allowed.
        NotesListLoader notesListLoader = new NotesListLoader(context, folderGlobalId, null, true);
        notes = notesListLoader.loadInBackground();
        Log.d("Note", "onDataSetChanged size: " + notes.size());
        if (notes != null && notes.size() == 0) {
            // a single null entry marks the list as empty for getLoadingView()
            notes.add(null);
        } else {
            Collections.sort(notes, new NoteSort91Comparator());
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // After a refresh an empty folder still counts one row, its null marker.
        return notes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Stays null when there is no note at the position, which covers the empty-folder marker
        // and an out-of-range position whose exception is only printed.
        RemoteViews rView = null;
        Note note = null;
        try {
            note = notes.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (note != null) {
            rView = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_item_with_todo);

            rView.setTextViewText(R.id.tv_title_widget_list_adapter_item, note.getTitle());
            rView.setTextViewText(R.id.tv_date_widget_list_adapter_item, note.getDate_updated());
            rView.setTextViewText(R.id.tv_text_widget_list_adapter_item, note.getText());
            rView.setTextViewText(R.id.tv_todo_count, note.getTodoCount() + "");
            if (note.getTodoCount() == 0) {
                rView.setViewVisibility(R.id.ll_todo_count_container, View.GONE);
            } else {
                rView.setViewVisibility(R.id.ll_todo_count_container, View.VISIBLE);
                rView.setTextViewText(R.id.tv_todo_count, note.getTodoCount()+"");

                Intent intentTodo = new Intent();
                intentTodo.putExtra("TODO", note.getGlobalId());
                intentTodo.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                rView.setOnClickFillInIntent(R.id.tv_todo_count, intentTodo);

            }
            Intent intent = new Intent();
            intent.putExtra("NOTE", note.getGlobalId());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Fill-in extras are merged into the list's pending-intent template on tap, delivering
            // the note id under "NOTE" together with the widget id.
            rView.setOnClickFillInIntent(R.id.ll_container_widget_list_adapter_item, intent);
        }
        return rView;
    }

    @Override
    public RemoteViews getLoadingView() {

        RemoteViews rViewProgress;

        // Only the single-null marker selects the empty layout; any other state, including the
        // empty list right after onCreate, shows the loading layout.
        if (notes != null && notes.size() == 1 && notes.get(0) == null) {
            rViewProgress = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_item_empty);
        } else {
            rViewProgress = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_loading_item);
        }

        return rViewProgress;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so hasStableIds reports false: a reload can put a different note
        // at the same position.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
