/*
 * Supplies the rows of a widget list that shows folders as an indented tree, with a radio mark on
 * the folder saved for this widget. The widget id comes from the launching intent. onCreate and
 * each onDataSetChanged read the selected folder id from app preferences under a key built from
 * that id, and onDataSetChanged reloads the folder list synchronously through FolderListLoader.
 * getViewAt builds one row per loaded folder, and each row carries the folder id and widget id so
 * a click reports which folder was picked. An empty load is turned into a single null entry, so
 * the list has one slot for which getViewAt returns no view.
 */
package com.taldevo.nimbusnote.widgets.one_note;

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

class FoldersFragmentOneNoteWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

    private int widgetId;
    private Context context;
    private String folderGlobalId;
    /**
     * Static, so one loader reference is shared by every instance of this adapter, and each
     * refresh of any widget replaces it.
     */
    private static FolderListLoader folderListLoader;
    private ArrayList<FolderListItem> folders;

    FoldersFragmentOneNoteWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET", "FoldersFragmentOneNoteWidgetAdapter CONSTRUCTOR");
        // A missing extra yields INVALID_APPWIDGET_ID, and that value then becomes part of the
        // preference keys below.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }

    @Override
    public void onCreate() {
        Log.d("FoldersFragmentOneNoteWidgetAdapter", "onCreate(): widgetid : "+widgetId);
        // The key is the prefix followed by the widget id, so widget 7 reads
        // "note_one_widget_folder7"; an absent key falls back to Account.DEFAULT_WIDGET_FOLDER.
        folderGlobalId = App.getAppPreferences().getString("note_one_widget_folder" + widgetId, Account.DEFAULT_WIDGET_FOLDER);
        folders = new ArrayList<>();
    }


    @Override
    public void onDataSetChanged() {

        folders.clear();
        // Read again on every refresh so that a selection saved since the last refresh decides
        // which row gets the radio mark.
        folderGlobalId = App.getAppPreferences().getString("note_one_widget_folder" + widgetId, Account.DEFAULT_WIDGET_FOLDER);
        folderListLoader = new FolderListLoader(folderGlobalId, context, true);
        // Runs the loader on the calling thread and replaces the list object, so the list cleared
        // above is dropped rather than refilled.
        folders = folderListLoader.loadInBackground();
        Log.d("Folder", "Folder onDataSetChanged size: "+folderGlobalId);
        // An empty result becomes one null entry: getCount then returns 1 and getViewAt returns
        // null for position 0.
        if (folders != null && folders.size() == 0){
            folders.add(null);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return folders.size();
    }


    private void makeFolderLevelMargin(RemoteViews rv, FolderListItem folder) {
        rv.setTextViewText(R.id.tv_margin_widget_folder_list_item, makeMarginStrings(folder.getLevel()));
    }

    /**
     * Each level adds five spaces, so level 2 gives ten spaces of indent and level 0 gives an
     * empty string.
     */
    private String makeMarginStrings(int level) {
        String levelLine = "";
        if (level == 0) {
            levelLine = "";
        } else {
            StringBuilder largeMargins = new StringBuilder();
            for (int k = 0; k < level; k++) {
                largeMargins.append("     ");
            }
            levelLine = largeMargins.toString();
        }
        return levelLine;
    }


    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = null;
        FolderListItem folder = null;

        try {
            // A position past the end is logged, leaves folder null, and makes the method return
            // null.
            folder = folders.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (folder != null) {

            rv = new RemoteViews(context.getPackageName(), R.layout.widget_folder_list_item);

            makeFolderLevelMargin(rv, folder);

            rv.setTextViewText(R.id.tv_title_widget_folder_list_item, folder.getTitle());



            // The comparison ignores case; only the folder whose id matches the saved selection
            // gets the radio-on image.
            if (folderGlobalId.equalsIgnoreCase(folder.getGlobalId())){
                rv.setImageViewResource(R.id.iv_checkbox_widget_folder_list_item, R.drawable.switch_radio_on);
            }else{
                rv.setImageViewResource(R.id.iv_checkbox_widget_folder_list_item, R.drawable.switch_radio_off);
            }

            // Intents to make the outer RemoteView container clickable
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtra("FOLDER", folder.getGlobalId());
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The host merges this intent into the list's pending-intent template, so the click
            // carries this row's folder id and widget id.
            rv.setOnClickFillInIntent(R.id.ll_container_widget_list_adapter_item, fillInIntent);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        RemoteViews rv = null;
        // A custom loading layout is returned only when there is more than one entry and the first
        // is null; otherwise null is returned and the default loading view is used.
        if ((folders != null && folders.size() > 1 && folders.get(0) == null)) {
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
        // The position doubles as the id, which is why hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
