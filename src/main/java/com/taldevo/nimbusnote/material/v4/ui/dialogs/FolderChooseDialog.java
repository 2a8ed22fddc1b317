/*
 * Shows a dialog listing the folder tree from its root folders and reports the folder the user
 * taps. The folder given as selectFolderGlobalId is expanded into view and marked once the dialog
 * is on screen. A tap passes the item's selection id to the callback and closes the dialog.
 */
package com.taldevo.nimbusnote.material.v4.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.FoldersListAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;

public class FolderChooseDialog {

    /**
     * context must be an Activity, because BaseDialogCompat casts it when the dialog closes.
     * callback may be null.
     */
    public static void show(Context context, String selectFolderGlobalId, Callback callback){
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        final String parentId = selectFolderGlobalId;

        FoldersListAdapter adapter = new FoldersListAdapter(context);
        adapter.enableSelectionForSmart();
        adapter.setIgnoreTopMargin(true);
        adapter.setItems(folderObjDao.getRootFolders());

        final MaterialDialog dialog = BaseDialogCompat
                .getIntance(context)
                .title(context.getString(R.string.text_change_folder))
                .adapter(adapter, null)
                .build();

        SelectableRecyclerAdapter.OnClickListener clickListener = new SelectableRecyclerAdapter.OnClickListener() {
            @Override
            public void onItemClickListener(SelectionViewHolder.SelectionInfo item) {
                if(callback != null){
                    callback.onFolderSelected(item.getSelectionId());
                }
                dialog.dismiss();
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClickListener(SelectionViewHolder.SelectionInfo item) {

            }
        };

        adapter.setOnClickListener(clickListener);

        // Expansion and selection wait for the show event, after the adapter has been attached to
        // the dialog's list.
        dialog.setOnShowListener(dialog1 -> {
            adapter.expandHierarchyForFolder(parentId);
            adapter.setSelection(context, parentId);
        });

        dialog.show();
    }

    public interface Callback {
        void onFolderSelected(String folderId);
    }
}
