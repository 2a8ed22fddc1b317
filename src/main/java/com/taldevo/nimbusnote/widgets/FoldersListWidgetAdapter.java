/*
 * Feeds a home-screen widget's folder list: one row per folder, indented by nesting level, with a
 * radio icon marking the folder currently chosen for that widget. The chosen folder id lives in
 * app preferences under Account.DEFAULT_FOLDER plus the widget id. onDataSetChanged re-reads that
 * id and reloads the folders synchronously, so a choice saved elsewhere appears on the next
 * refresh. Each row carries a fill-in intent holding FOLDER and the widget id, which the widget
 * provider turns into a new stored choice.
 */
package com.taldevo.nimbusnote.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.list.FolderListItem;

import java.util.ArrayList;

public class FoldersListWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {
    private String folderGlobalId;
    private Context context;
    private int widgetId;
    /**
     * Static, so every adapter instance shares it; each reload replaces it.
     */
    private static FolderListLoader folderListLoader;
    private ArrayList<FolderListItem> folders;

    FoldersListWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET", "NimbusNoteListWidgetAdapter CONSTRUCTOR");
        // Without the extra the id is INVALID_APPWIDGET_ID, which then becomes part of the
        // preference key.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }

    @Override
    public void onCreate() {
        Log.d("FoldersListWidgetAdapter", "onCreate(): widgetid : " + widgetId);
        // When nothing is stored for this widget, the Account.DEFAULT_FOLDER constant itself is
        // used as the folder id; for widget 42 the key is DEFAULT_FOLDER followed by "42".
        folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        folders = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        folders.clear();
        folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        folderListLoader = new FolderListLoader(folderGlobalId, context, true);
        // loadInBackground is called directly and runs on the calling thread; the framework
        // permits blocking work inside onDataSetChanged.
        folders = folderListLoader.loadInBackground();
        Log.d("Folder", "Folder onDataSetChanged size: " + folderGlobalId);
        // An empty result gets one null placeholder, so getCount returns 1 and getViewAt returns
        // null for it.
        if (folders != null && folders.size() == 0) folders.add(null);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Counts the null placeholder when the folder list is empty.
        return folders.size();
    }

    private void makeFolderLevelMargin(RemoteViews remoteViews, FolderListItem item) {
        remoteViews.setTextViewText(R.id.tv_margin_widget_folder_list_item, makeMarginStrings(item.getLevel()));
    }

    /**
     * Five spaces per level, e.g. level 2 gives ten spaces; zero gives an empty string and a
     * negative count also gives an empty string, since the loop never runs.
     */
    private String makeMarginStrings(int count) {
        String margin;
        if (count == 0) {
            margin = "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                stringBuilder.append("     ");
            }
            margin = stringBuilder.toString();
        }

        return margin;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = null;

        FolderListItem folderListItem = null;
        // An out-of-range position is only logged and produces a null row.
        try {
            folderListItem = folders.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (folderListItem != null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_folder_list_item);
            makeFolderLevelMargin(remoteViews, folderListItem);
            remoteViews.setTextViewText(R.id.tv_title_widget_folder_list_item, folderListItem.getTitle());
            // The match ignores case, so ids that differ only in letter case still mark the row as
            // chosen.
            if (folderGlobalId.equalsIgnoreCase(folderListItem.getGlobalId())) {
                remoteViews.setImageViewResource(R.id.iv_checkbox_widget_folder_list_item, R.drawable.switch_radio_on);
            } else {
                remoteViews.setImageViewResource(R.id.iv_checkbox_widget_folder_list_item, R.drawable.switch_radio_off);
            }
            Intent clickIntent = new Intent();
            clickIntent.putExtra("FOLDER", folderListItem.getGlobalId());
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The framework merges this fill-in intent into the list's click template, which the
            // provider sets with the LIST_CLICK_FOLDERS action.
            remoteViews.setOnClickFillInIntent(R.id.ll_container_widget_list_adapter_item, clickIntent);
        }
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews remoteViews = null;
        // A custom loading row is built only when there is more than one item and the first is the
        // null placeholder; otherwise null selects the framework's default loading view.
        if (folders != null && folders.size() > 1 && folders.get(0) == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_loading_item);
        }
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The position is the id; with hasStableIds false, ids are not expected to survive a reload.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
