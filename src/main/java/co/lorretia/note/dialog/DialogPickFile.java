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
 * Backup file picker for devices without the system's document picker: walks the shared storage
 * one folder at a time and shows the folders and zip files; a tap on a zip returns it.
 */
public class DialogPickFile extends DialogFragment {

    public interface PickFileCallback {
        void onPickFile(File file);
    }

    private PickFileCallback callback;
    private File current = Environment.getExternalStorageDirectory();

    public void setCallback(PickFileCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return build(getContext(), folder -> {
            DialogPickFile next = new DialogPickFile();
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
            DialogPickFile next = new DialogPickFile();
            next.current = folder;
            next.callback = callback;
            next.show(activity);
        }).show();
    }

    private Dialog build(Context context, Consumer<File> openFolder) {
        List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (current.getParentFile() != null) {
            entries.add(current.getParentFile());
            names.add("..");
        }
        File[] files = current.listFiles(file -> file.isDirectory() || file.getName().toLowerCase().endsWith(".zip"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                names.add(file.getName());
            }
        }
        return BaseDialogCompat.getInstance(context)
                .title(current.getAbsolutePath())
                .items(names)
                .itemsCallback((dialog, view, which, text) -> {
                    File picked = entries.get(which);
                    dialog.dismiss();
                    if (picked.isDirectory()) {
                        openFolder.accept(picked);
                    } else if (callback != null) {
                        callback.onPickFile(picked);
                    }
                })
                .negativeText(R.string.text_cancel)
                .build();
    }
}
