package com.taldevo.nimbusnote.widgets.one_note;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.TodoListLoader;
import com.taldevo.nimbusnote.utils.TodoListItem;

import java.util.ArrayList;

class TodosTabFragmentOneNoteWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

    private int widgetId;
    private Context context;
    private String noteGlobalId;
    private ArrayList<TodoListItem> todos;
    /**
     * Static, so all instances share it and it holds whichever loader was created last.
     */
    private static TodoListLoader todoListLoader;

    @Override
    public void onCreate() {
        Log.d("FoldersListWidgetAdapter", "onCreate(): widgetid : " + widgetId);
        noteGlobalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);
        todos = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        // Clears the previous list, after which the reference is replaced by the loader's result.
        todos.clear();

        noteGlobalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);
        todoListLoader = new TodoListLoader(context, noteGlobalId);
        // loadInBackground is called directly, so the loading runs on whatever thread calls
        // onDataSetChanged.
        todos = todoListLoader.loadInBackground();

        Log.d("Folder", "Folder onDataSetChanged size: " + noteGlobalId);
        // a single null item marks an empty list for the loading view
        if (todos != null && todos.size() == 0) {
            // getCount then returns 1 and getViewAt returns null for that slot, so the platform
            // draws getLoadingView there.
            todos.add(null);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return todos.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {

        TodoListItem item = null;

        // An out-of-range index is logged and treated like the empty marker, which yields a null
        // row.
        try {
            item = todos.get(i);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        RemoteViews row = null;
        if (item != null) {
            row = new RemoteViews(context.getPackageName(), R.layout.widget_todo_list_item);

            row.setTextViewText(R.id.tv_title_widget_todo_list_item, item.getLabel());
            // Checked and unchecked items use two different checkbox drawables.
            if (item.isChecked()) {
                row.setImageViewResource(R.id.checkbox_widget_todo_list_item, com.taldevo.backup.R.drawable.abc_btn_check_to_on_mtrl_015);
            } else {
                row.setImageViewResource(R.id.checkbox_widget_todo_list_item, com.taldevo.backup.R.drawable.abc_btn_check_to_on_mtrl_000);
            }

            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("TODO_ID", item.getGlobalId());
            fillInIntent.putExtra("PARENT_ID", item.getParentId());
            // CHECKED carries the state shown now, before any toggle.
            fillInIntent.putExtra("CHECKED", item.isChecked());
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            row.setOnClickFillInIntent(R.id.ll_container_todo_click_widget_todo_list_item, fillInIntent);
        }

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews row;
        // Uses the empty layout only for the single-null marker; every other case gets the generic
        // loading layout.
        if (todos != null && todos.size() == 1 && todos.get(0) == null) {
            row = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_todo_item_empty);
        } else {
            row = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_loading_item);
        }
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Set to INVALID_APPWIDGET_ID when no id extra is present; that value then keys the note
     * preference read in onCreate.
     */
    TodosTabFragmentOneNoteWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET", "NimbusNoteListWidgetAdapter CONSTRUCTOR");
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }
}
