/*
 * Shows the backup settings panel, with two rows that export notes to a zip or import them from
 * one. Row clicks go through a permission request and then to a file picker: on devices where
 * DeviceUtils.isPie() holds, the system document picker; otherwise an in-app folder or file
 * dialog. System picker results come back through onActivityResult, keyed by request code. Import
 * options chosen in a warning dialog are kept in fields so they survive that round trip. The
 * presenter's progress callbacks drive a non-cancelable dialog, and a successful import locks back
 * navigation, updates account flags and restarts the app.
 */
package co.lorretia.note.fragment.settings.backup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.nimbusnote.activities.base.interfaces.PermissionActivity;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.app.App;
import co.lorretia.note.dialog.DialogChoiceFolder;
import co.lorretia.note.dialog.DialogPickFile;
import co.lorretia.note.utils.backup.BackupHelper;
import co.lorretia.note.view.FixedLinearLayoutManager;
import co.lorretia.note.view.ImportBackupCustomView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.List;

public class BackupSettingsFragment extends BasePanelFragment<BackupView, BackupPresenter> implements BackupView {

    /**
     * The two request codes tell the system picker results apart in onActivityResult:
     * create-document for export and open-document for import.
     */
    private final int CHOICE_EXPORT_FOLDER_REQUEST_CODE = 1000;
    private final int CHOICE_IMPORT_FILE_REQUEST_CODE = 1001;

    private MaterialDialog backupDialog;
    private CommonListAdapter adapter;
    /**
     * Set only by a successful import and never cleared, so from then until the restart every back
     * press is swallowed.
     */
    private boolean isLocked;
    /**
     * Hold the warning-dialog choices until onActivityResult, which receives only the chosen Uri.
     */
    private boolean isSyncLogDisabled;
    private boolean isNeedLogout;

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }

    @Override
    public BackupPresenter createPresenter() {
        return new BackupSettingsPresenterImpl();
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }

    public static BackupSettingsFragment newInstance(){
        return new BackupSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ids 101 and 102 must match the ids loadList gives the export and import items; any other
        // id does nothing.
        adapter = new CommonListAdapter(item -> {
            //Action Row Click
            switch (item.getId()) {
                case 101:
                    showChooseFolderDialogForExportBackup();
                    break;
                case 102:
                    showBeforeImportBackupWarningDialog();
                    break;
            }
        });
    }

    @Override
    public void initUI(View v) {
        RecyclerView listView = v.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        listView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 1));
    }

    @Override
    public boolean onActivityBackPressed() {
        // Returning true reports the back press as handled, so while locked the panel cannot be
        // left; otherwise the base class decides.
        return isLocked || super.onActivityBackPressed();
    }

    private void showChooseFolderDialogForExportBackup() {
        // Requires the host activity to implement PermissionActivity; a failed cast or any other
        // exception here is only printed, and no picker opens.
        try {
            ((PermissionActivity) getActivity()).requestDeviceSuccessPermissions(() -> {

                if (DeviceUtils.isPie()) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The system picker is asked to create a zip named by
                    // BackupHelper.getBackupFileName(); the chosen Uri arrives in onActivityResult
                    // with the export request code.
                    intent.setType("application/zip");
                    intent.putExtra(Intent.EXTRA_TITLE, BackupHelper.getBackupFileName());

                    startActivityForResult(intent, CHOICE_EXPORT_FOLDER_REQUEST_CODE);
                } else {
                    // On the other path the in-app folder dialog hands its absolute path straight
                    // to the presenter's String overload, so onActivityResult is not involved.
                    DialogChoiceFolder picker = new DialogChoiceFolder();

                    picker.setCallback(folder -> {
                        getPresenter().exportDataToBackup(folder.getAbsolutePath());
                    });

                    picker.show(getSupportFragmentManager(), "picker");
                }

                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBeforeImportBackupWarningDialog() {
        ImportBackupCustomView customView = new ImportBackupCustomView(getContext());
        customView.setContent(R.string.text_import_notes_backup_subtext);

        BaseDialogCompat.getInstance(getContext())
                .title(R.string.text_import_notes_from_backup)
                .customView(customView, true)
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // These locals shadow the fields of the same name; they are read only when
                        // OK is pressed and are passed on to be stored.
                        boolean isSyncLogDisabled = customView.isDataSyncLogDisabled();
                        boolean isNeedLogout = customView.isNeedLogout();

                        showChooseBackupFileForImportDialog(isSyncLogDisabled, isNeedLogout);
                    }
                }).show();
    }

    private void showChooseBackupFileForImportDialog(boolean isSyncLogDisabled, boolean isNeedLogout) {

        // Stored for the system-picker path, where onActivityResult needs them later; the in-app
        // dialog path reads the parameters directly in its callback.
        this.isSyncLogDisabled = isSyncLogDisabled;
        this.isNeedLogout = isNeedLogout;

        try {
            ((PermissionActivity) getActivity()).requestDeviceSuccessPermissions(() -> {

                if (DeviceUtils.isPie()) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/zip");

                    startActivityForResult(intent, CHOICE_IMPORT_FILE_REQUEST_CODE);
                } else {
                    DialogPickFile picker = new DialogPickFile();

                    // The chosen file's absolute path goes to the String overload of
                    // importDataFromBackup, together with the two options.
                    picker.setCallback(file -> {
                        getPresenter().importDataFromBackup(file.getAbsolutePath(), isSyncLogDisabled, isNeedLogout);
                    });

                    picker.show(getSupportFragmentManager(), "picker");
                }

                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Only STANDALONE and PORTRAIT_TABLET_PANEL_2 rebuild the toolbar with a title, a back
        // arrow and an empty menu; other modes keep what the base class set.
        switch (getPanelMode()){
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:
                getCurrentToolbar().removeAllViews();
                getCurrentToolbar().setTitle(getString(R.string.text_backup));
                getCurrentToolbar().setNavigation(R.drawable.ic_back_arrow_styled, () -> {
                    getActivity().onBackPressed();
                });
                getCurrentToolbar().clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // The list is built off the main thread and arrives later through onListDataLoaded, which
        // fills the adapter.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the presenter's bus post is repeated each time the panel comes
        // back.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void onImportBackupSuccesful(boolean isNeedLogout) {
        // The lock is set first, so the user cannot leave the panel during the delay before the
        // restart.
        isLocked = true;

        hideBackupDialog();

        // Marks the current workspace as the backup workspace, gives backup priority to notes
        // removed on the server, and clears that workspace's last update time.
        NimbusSDK.getAccountManager().setBackUpPriorityForRemovedServerNotes(true);
        NimbusSDK.getAccountManager().setBackUpWorkSpace(NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
        NimbusSDK.getAccountManager().clearLastUpdateTime(NimbusSDK.getAccountManager().getCurrentWorkSpaceID());

        App.setFirstAppStartedAfterClose(false);

        Toast.makeText(getActivity(), R.string.text_backup_restore_successful, Toast.LENGTH_LONG).show();

        // The app is restarted 2000 ms after the success toast is shown.
        HandlerUtils.postDelayed(App::hardRestartApp, 2000L);
    }

    @Override
    public void onBackupError() {
        hideBackupDialog();

        Toast.makeText(getActivity(), R.string.text_backup_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName) {
        hideBackupDialog();

        // The backup's version is passed twice: the app must be updated to it to import the backup.
        String content = getString(R.string.text_incompatible_backup_versions, currentVersionName, backupVersionName, backupVersionName);

        BaseDialogCompat.getInstance(getContext())
                .title(R.string.text_backup_import_error)
                .content(content)
                .positiveText(R.string.text_ok_change_tags_activity)
                .show();
    }

    @Override
    public void onBackupStarted() {
        // The progress dialog starts with an empty title, which onBackupProgressTitle and
        // onBackupProgressContent fill in later. It cannot be cancelled, so it stays until
        // hideBackupDialog dismisses it on success or error.
        backupDialog = BaseDialogCompat.getInstance(getContext())
                .title("")
                .cancelable(false)
                .show();
    }

    @Override
    public void onBackupProgressTitle(int titleRes) {
        // Progress that arrives before onBackupStarted has created the dialog is dropped.
        if(backupDialog != null){
            backupDialog.setTitle(titleRes);
        }
    }

    @Override
    public void onBackupProgressContent(int contentRes, String info) {
        if(backupDialog != null){
            // The text is the resolved string, a space, and then info; for example, "Copying" and
            // "3/10" display as "Copying 3/10".
            backupDialog.setContent(getString(contentRes) + " " + info);
        }
    }

    @Override
    public void onExportBackupSuccesful() {
        hideBackupDialog();

        Toast.makeText(getActivity(), R.string.text_backup_created_successful, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> data) {
        adapter.setItems(data);
    }

    public void hideBackupDialog(){
        // Checking isShowing lets this be called on every outcome without dismissing twice.
        if(backupDialog != null && backupDialog.isShowing()){
            backupDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled picker changes nothing; on success, data is
        // expected to carry the Uri.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            switch (requestCode) {
                case CHOICE_EXPORT_FOLDER_REQUEST_CODE:
                    try {
                        // The chosen document is opened for writing ("w") and the descriptor is
                        // handed to the presenter; if opening fails the exception is only printed
                        // and no error toast appears.
                        ParcelFileDescriptor pfd = getActivity().getContentResolver().
                                openFileDescriptor(uri, "w");
                        getPresenter().exportDataToBackup(pfd);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CHOICE_IMPORT_FILE_REQUEST_CODE:
                    try {
                       // The two options come from the fields stored by
                       // showChooseBackupFileForImportDialog before the picker was launched.
                       getPresenter().importDataFromBackup(uri, isSyncLogDisabled, isNeedLogout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
