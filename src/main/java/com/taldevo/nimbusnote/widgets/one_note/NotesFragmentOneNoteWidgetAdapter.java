package com.taldevo.nimbusnote.widgets.one_note;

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

/**
 * Responsible for managing the filling of the widget data.
 */
class NotesFragmentOneNoteWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

    private int widgetId;
    private Context context;
    private ArrayList<Note> notes;
    private String folderGlobalId;

    NotesFragmentOneNoteWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET", "NotesFragmentOneNoteWidgetAdapter CONSTRUCTOR");
        // A missing extra yields INVALID_APPWIDGET_ID, which then ends up in the preference key.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }

    @Override
    public void onCreate() {
        // The key is "note_one_widget_folder_temp" plus the widget id, falling back to
        // Account.DEFAULT_WIDGET_FOLDER.
        folderGlobalId = App.getAppPreferences().getString("note_one_widget_folder_temp" + widgetId, Account.DEFAULT_WIDGET_FOLDER);
        notes = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        notes.clear();
        folderGlobalId = App.getAppPreferences().getString("note_one_widget_folder_temp" + widgetId, Account.DEFAULT_WIDGET_FOLDER);

        NotesListLoader notesListLoader = new NotesListLoader(context, folderGlobalId, null, true);
        // The loader runs on this thread and its result replaces the list cleared above.
        notes = notesListLoader.loadInBackground();
        Log.d("Note", "onDataSetChanged size: "+notes.size());
        // An empty result becomes one null placeholder so getCount returns 1; only non-empty lists
        // are sorted.
        if (notes != null && notes.size() == 0) {
            notes.add(null);
        }else{
            Collections.sort(notes, new NoteSort91Comparator());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return notes.size();
    }


    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = null;
        Note note = null;

        try {
            // A position past the end is logged and leaves note null, so null is returned.
            note = notes.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (note != null) {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_item_with_todo_one_note_widget);
            rv.setTextViewText(R.id.tv_title_widget_list_adapter_item, note.getTitle());
            rv.setTextViewText(R.id.tv_date_widget_list_adapter_item, note.getDate_updated());
            rv.setTextViewText(R.id.tv_text_widget_list_adapter_item, note.getText());
            rv.setTextViewText(R.id.tv_todo_count, "" + note.getTodoCount());

            if (note.getTodoCount() == 0) {
                rv.setViewVisibility(R.id.ll_todo_count_container, View.GONE);
            } else {
                rv.setViewVisibility(R.id.ll_todo_count_container, View.VISIBLE);
                rv.setTextViewText(R.id.tv_todo_count, "" + note.getTodoCount());
            }

            // Intents to make the outer RemoteView container clickable
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtra("NOTE", note.getGlobalId());
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The host merges this intent into the list's pending-intent template, so a click
            // carries this note's id and the widget id.
            rv.setOnClickFillInIntent(R.id.ll_container_widget_list_adapter_item, fillInIntent);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        RemoteViews rv = null;
        // When the list holds only the null placeholder, the empty-list layout is used; a list
        // with real notes gets the loading layout.
        if (((notes != null && (notes.size() == 0 || notes.size() == 1)) && notes.get(0) == null)) {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_item_empty);
        } else {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_loading_item);
        }
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Treat all items in the ListView the same
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which matches hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


}
