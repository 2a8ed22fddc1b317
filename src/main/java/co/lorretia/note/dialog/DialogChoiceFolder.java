/*
 * Lets the user pick a folder by walking the file tree one level per dialog, starting at the
 * shared storage root. build lists the parent as ".." when there is one, then the sorted
 * subfolders. Tapping an entry dismisses the dialog and passes that folder to openFolder, which
 * shows a fresh DialogChoiceFolder with the same callback. Choose reports the folder being shown,
 * and each level can be shown either as a fragment or straight from an activity.
 */
package co.lorretia.note.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import co.lorretia.core.ui.dialog.BaseDialogCompat;

import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Folder picker for devices without the system's document picker: walks the shared storage one
 * folder at a time; "Choose" returns the folder shown.
 */
public class DialogChoiceFolder extends DialogFragment {

    public interface FolderSelectCallback {
        void onFolderSelection(File folder);
    }

    private FolderSelectCallback callback;
    private File current = Environment.getExternalStorageDirectory();

    public void setCallback(FolderSelectCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return build(getContext(), folder -> {
            DialogChoiceFolder next = new DialogChoiceFolder();
            // The next level gets the tapped folder and the same callback, so Choose at any depth
            // reaches the first caller.
            next.current = folder;
            next.callback = callback;
            next.show(getParentFragmentManager(), getTag());
        });
    }

    /**
     * The 3.x screens show the picker straight from their activity, which has no androidx fragment
     * manager: each folder opened shows the next list the same way.
     */
    public void show(Activity activity) {
        build(activity, folder -> {
            DialogChoiceFolder next = new DialogChoiceFolder();
            next.current = folder;
            next.callback = callback;
            next.show(activity);
        }).show();
    }

    private Dialog build(Context context, Consumer<File> openFolder) {
        List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // At the filesystem root getParentFile is null, so there is no ".." entry and index 0 is
        // the first subfolder.
        if (current.getParentFile() != null) {
            entries.add(current.getParentFile());
            names.add("..");
        }
        // listFiles gives null when current is not a readable directory, which leaves only the
        // ".." entry.
        File[] folders = current.listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                entries.add(folder);
                names.add(folder.getName());
            }
        }
        return BaseDialogCompat.getInstance(context)
                .title(current.getAbsolutePath())
                .items(names)
                .itemsCallback((dialog, view, which, text) -> {
                    dialog.dismiss();
                    // which indexes names, and entries was filled in the same order. With ".."
                    // present, which 1 is the first sorted subfolder.
                    openFolder.accept(entries.get(which));
                })
                .positiveText(R.string.text_choose)
                .onPositive((dialog, which) -> {
                    // Cancel has no handler, so only Choose reports a folder. With no callback
                    // set, Choose just closes the dialog.
                    if (callback != null) {
                        callback.onFolderSelection(current);
                    }
                })
                .negativeText(R.string.text_cancel)
                .build();
    }
}
