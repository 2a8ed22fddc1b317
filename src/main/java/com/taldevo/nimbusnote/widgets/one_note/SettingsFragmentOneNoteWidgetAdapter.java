/*
 * Supplies the two rows of the widget's settings list: a note-selection row whose subtitle is the
 * chosen note's title, and a transparency row showing the stored opacity as a percentage. The
 * constructor reads the widget id from the intent, and that id keys the note preference. onCreate
 * and onDataSetChanged both rebuild the rows from preferences and the database. getViewAt turns a
 * row into a two-line view whose click carries the row's action name and the widget id.
 */
package com.taldevo.nimbusnote.widgets.one_note;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;

import java.util.ArrayList;
import java.util.List;

class SettingsFragmentOneNoteWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Set to INVALID_APPWIDGET_ID when the intent has no id extra; that value still forms a
     * preference key.
     */
    private int widgetId;
    private Context context;
    private List<SettingItem> items;

    @Override
    public void onCreate() {
        items = new ArrayList<>();
        // Holds the note's global id at first, then is replaced by the text shown under the row.
        String globalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);
        // If the stored id's note is no longer in the database, the none text is shown instead.
        if (globalId != null && App.getDBOperation().isExistNote(globalId)) {
            globalId = App.getDBOperation().getNoteTitle(globalId);
        } else {
            globalId = context.getString(R.string.text_none);
        }
        items.add(new SettingItem(Setting.ACTION.SELECT_NOTE.toString(), context.getString(R.string.text_select_note), globalId));
        // Uses integer division: 255 gives 100%, 128 gives 12800 / 255 = 50%, and 0 gives 0%.
        items.add(new SettingItem(Setting.ACTION.VISIBILITY_CONTROL.toString(), context.getString(R.string.text_transparency_of_widget),
                ((App.getAppPreferences().getInt("note_one_widget_visibility", 255) * 100) / 255) + "%"));
    }

    @Override
    public void onDataSetChanged() {
        String globalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);
        // Unlike onCreate, only a missing id selects the none text here; a stored id goes straight
        // to the title lookup.
        if (globalId == null) {
            globalId = context.getString(R.string.text_none);
        } else {
            globalId = App.getDBOperation().getNoteTitle(globalId);
        }
        // Cleared and refilled in the same list, so getCount stays at two after each refresh.
        items.clear();
        items.add(new SettingItem(Setting.ACTION.SELECT_NOTE.toString(), context.getString(R.string.text_select_note), globalId));
        items.add(new SettingItem(Setting.ACTION.VISIBILITY_CONTROL.toString(), context.getString(R.string.text_transparency_of_widget),
                ((App.getAppPreferences().getInt("note_one_widget_visibility", 255) * 100) / 255) + "%"));

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {
        SettingItem item = items.get(i);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_one_note_two_line_item);
        row.setTextViewText(R.id.tv_text, item.getText());
        row.setTextViewText(R.id.tv_subtext, item.getSubtext());
        Intent fillInIntent = new Intent();
        // The action is the enum name as a string, for example "SELECT_NOTE"; the platform merges
        // these extras into the list's click template intent.
        fillInIntent.putExtra(Setting.ITEM_ACTION, item.getAction());
        fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        row.setOnClickFillInIntent(R.id.ll_container, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_loading_item);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, which is why hasStableIds reports them as unstable.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Immutable row model holding the action name, the title and the subtitle.
     */
    private class SettingItem {
        private String text;
        private String subtext;
        private String action;

        public SettingItem(String action, String text, String subtext) {
            this.action = action;
            this.text = text;
            this.subtext = subtext;
        }

        public String getAction() {
            return action;
        }

        public String getText() {
            return text;
        }

        public String getSubtext() {
            return subtext;
        }
    }

    SettingsFragmentOneNoteWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET", "NoteTextWidgetAdapter CONSTRUCTOR");
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }
}
