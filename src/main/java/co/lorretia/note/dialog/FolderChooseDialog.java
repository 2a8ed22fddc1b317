/*
 * Shows a dialog with the folder tree in a selectable list and marks the given folder once the
 * dialog appears. It reports the folder the user taps through the callback, then closes.
 */
package co.lorretia.note.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.note.adapter.FoldersListAdapter;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvotro.cropper.R;

public class FolderChooseDialog {

  public static void show(Context context, String selectFolderGlobalId, Callback callback) {
    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();

    final String selectedFolderParentId = selectFolderGlobalId;

    FoldersListAdapter adapter = new FoldersListAdapter(context);
    adapter.enableSelectionForSmart();
    adapter.setIgnoreTopMargin(true);
    // Only root folders are loaded here. The path to the preselected folder is expanded later,
    // when the dialog shows.
    adapter.setItems(folderObjDao.getRootFolders());

    // The dialog library lists support-library adapters only, so the androidx list goes in as
    // the dialog's custom view.
    RecyclerView list = new RecyclerView(context);
    list.setLayoutManager(new LinearLayoutManager(context));
    list.setAdapter(adapter);

    // The dialog is built rather than shown, so the click and show listeners can be attached
    // first. The click listener captures it so it can dismiss it.
    final MaterialDialog dialog = BaseDialogCompat
        .getIntance(context).title(context.getString(R.string.text_change_folder))
        .customView(list, false)
        .build();

    SelectableRecyclerAdapter.OnClickListener listener = new SelectableRecyclerAdapter.OnClickListener() {
      @Override public void onItemClickListener(SelectionViewHolder.SelectionInfo item) {
        // A null callback is allowed, and the tap still closes the dialog.
        if (callback != null) {
          callback.onFolderSelected(item.getSelectionId());
        }
        dialog.dismiss();
      }

      // Long presses are ignored.
      @Override public void onItemLongClickListener(SelectionViewHolder.SelectionInfo item) {

      }
    };

    adapter.setOnClickListener(listener);

    // Runs when the dialog appears. It expands the hierarchy for the given id first, then marks
    // that folder as selected.
    dialog.setOnShowListener(d -> {
      adapter.expandHierarchyForFolder(selectedFolderParentId);
      adapter.setSelection(context, selectedFolderParentId);
    });

    dialog.show();
  }

  public interface Callback {
    void onFolderSelected(String folderId);
  }

}
