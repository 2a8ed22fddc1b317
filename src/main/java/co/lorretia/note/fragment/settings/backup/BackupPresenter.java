package co.lorretia.note.fragment.settings.backup;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * Export to and import from a backup zip, by file path (in-app pickers) or by the document
 * picker's file.
 */
abstract class BackupPresenter extends BasePanelPresenter<BackupView> {

    abstract void loadList();

    abstract void importDataFromBackup(String filePath, boolean isSyncLogDisabled, boolean isNeedLogout);

    abstract void importDataFromBackup(Uri uri, boolean isSyncLogDisabled, boolean isNeedLogout);

    abstract void exportDataToBackup(String destinationFolder);

    abstract void exportDataToBackup(ParcelFileDescriptor pfd);

    abstract void onPostResumeTrigger();
}
