/*
 * Shows a folder-picker dialog and hands the global id of the tapped folder to a Callback, without
 * changing any data itself. The constructor wires a FoldersListLoaderHelper to the click listener.
 * show() registers on the app event bus, loads the folders and wraps the helper's adapter in a
 * ListView inside the dialog. It then attaches a dismiss listener that unregisters. A tap reports
 * the id and cancels the dialog, which ends in that unregister.
 */
package com.taldevo.nimbusnote.material.v3.views;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.FoldersListAdapter;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateFoldersListEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders_helpers.FoldersListLoaderHelper;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.list.FolderListItem;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.ArrayList;

public class FolderManager {
    private Context context;
    private MaterialDialog dialog;
    private FoldersListLoaderHelper foldersListLoaderHelper;
    private Callback callback;

    /**
     * The callback must be set before a tap arrives, and it is called before the dialog is
     * cancelled. Long taps do nothing.
     */
    private FoldersListAdapter.OnFolderListClickListener onFolderListClickListener = new FoldersListAdapter.OnFolderListClickListener() {
        @Override
        public void onClick(GroupItem groupItem) {
            callback.callback(groupItem.getGroupFolder().getGlobalId());
            dialog.cancel();
        }

        @Override
        public void onLongClick(GroupItem groupItem) {

        }
    };

    public FolderManager(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        init();
    }

    private void init(){
        foldersListLoaderHelper = new FoldersListLoaderHelper(context);
        foldersListLoaderHelper.setOnFolderListClickListener(onFolderListClickListener);
    }

    public void show(){
        App.getEventBus().register(this);
        FolderListLoader listLoader = new FolderListLoader(context, false);
        // The loader is run synchronously on the calling thread instead of through a loader
        // manager.
        ArrayList<FolderListItem> folderObjIems = listLoader.loadInBackground();
        String[] s = new String[folderObjIems.size()];
        for (int i =0; i < folderObjIems.size(); i++)
            s[i] = folderObjIems.get(i).getTitle();

        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        ListView foldersListView = new ListView(context);
        foldersListView.setAdapter(foldersListLoaderHelper.getAdapterWithFolders());

        dialog = new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_choose_folder))
                .customView(foldersListView, false)
                .show();
        // The listener is attached once the dialog is already showing; every later dismissal,
        // including the cancel in the click handler, unregisters this object.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                App.getEventBus().unregister(FolderManager.this);
            }
        });
    }

    public FolderManager.Callback getCallback() {
        return callback;
    }

    public void setCallback(FolderManager.Callback callback) {
        this.callback = callback;
    }

    /**
     * While registered, a folder-list update event makes the helper return its folders adapter
     * again; the returned value is not kept here.
     */
    public void onEvent(UpdateFoldersListEvent event){
        foldersListLoaderHelper.getAdapterWithFolders();
    }

    public interface Callback{
        void callback(String parentGlobalId);
    }
}
