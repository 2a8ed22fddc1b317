/*
 * Shows a dialog listing the note folders and moves the given note into whichever folder the user
 * taps. The constructor builds a FoldersListLoaderHelper and wires it to the click listener.
 * show() registers this object on the app event bus and builds the dialog around a ListView that
 * uses the helper's adapter. A tap writes the new parent folder to the database, reports the
 * folder's global id to the Callback and cancels the dialog, whose dismiss listener unregisters
 * from the event bus again.
 */
package com.taldevo.nimbusnote.material.v3.views;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.FoldersListAdapter;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateFoldersListEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders_helpers.FoldersListLoaderHelper;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.list.FolderListItem;
import com.taldevo.nimbusnote.utils.list.GroupItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.util.ArrayList;

public class ChangeFolderManager {
    private Context context;
    private Note note;
    private MaterialDialog dialog;
    private FoldersListLoaderHelper foldersListLoaderHelper;
    private Callback callback;

    /**
     * The move is written to the database before the callback is notified, so the callback sees
     * the note already in its new folder. The callback must be non-null by the time a tap arrives.
     * Long taps are ignored.
     */
    private FoldersListAdapter.OnFolderListClickListener onFolderListClickListener = new FoldersListAdapter.OnFolderListClickListener() {
        @Override
        public void onClick(GroupItem groupItem) {
            updateNoteFolder(groupItem.getGroupFolder().getGlobalId());
            callback.callback(groupItem.getGroupFolder().getGlobalId());
            // Cancelling dismisses the dialog, which runs the dismiss listener set in show() and
            // unregisters this object from the event bus.
            dialog.cancel();
        }

        @Override
        public void onLongClick(GroupItem groupItem) {

        }
    };

    public ChangeFolderManager(Context context, Note note, Callback callback) {
        this.context = context;
        this.note = note;
        this.callback = callback;
        init();
    }

    /**
     * Runs from the constructor, so the helper already carries the click listener when show() asks
     * it for an adapter.
     */
    private void init(){
        foldersListLoaderHelper = new FoldersListLoaderHelper(context);
        foldersListLoaderHelper.setOnFolderListClickListener(onFolderListClickListener);
    }

    public void show(){
        // While registered, onEvent receives UpdateFoldersListEvent for as long as the dialog is
        // open; the dismiss listener undoes the registration.
        App.getEventBus().register(this);
        FolderListLoader listLoader = new FolderListLoader(context, false);
        // loadInBackground is called directly, so the folder load runs on the calling thread
        // before the dialog appears.
        ArrayList<FolderListItem> folderObjIems = listLoader.loadInBackground();
        String[] s = new String[folderObjIems.size()];
        for (int i =0; i < folderObjIems.size(); i++)
            s[i] = folderObjIems.get(i).getTitle();

        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        ListView foldersListView = new ListView(context);
        foldersListView.setAdapter(foldersListLoaderHelper.getAdapterWithFolders());

        dialog = new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_change_folder))
                .customView(foldersListView, false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        App.getEventBus().unregister(ChangeFolderManager.this);
                    }
                })
                .show();
    }

    public ChangeFolderManager.Callback getCallback() {
        return callback;
    }

    public void setCallback(ChangeFolderManager.Callback callback) {
        this.callback = callback;
    }

    /**
     * Reached through the event bus while registered; it asks the helper for the folders adapter
     * again and does not keep the returned value.
     */
    public void onEvent(UpdateFoldersListEvent event){
        foldersListLoaderHelper.getAdapterWithFolders();
    }

    /**
     * Changes only the note's parent_id, keyed by its global_id, and passes SyncLog.WRITE_FALSE to
     * updateNote.
     */
    private void updateNoteFolder(String parentGlobalId){
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("global_id", note.getGlobalId());
        dataToInsert.put("parent_id", parentGlobalId);
        App.getDBOperation().updateNote(dataToInsert, SyncLog.WRITE_FALSE);
    }

    public interface Callback{
        void callback(String folderGlobalId);
    }
}
