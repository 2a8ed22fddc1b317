/*
 * Shows the backup settings screen as a two-item list and drives export and import through the
 * presenter. Tapping export asks for external storage permission, then opens a folder picker and
 * passes the chosen path to the presenter. Tapping import first shows a warning dialog with two
 * options, then asks for the same permission and opens a file picker. The presenter reports back
 * through the BackupView callbacks: onBackupStarted creates a blocking progress dialog, the title
 * and content callbacks update it, and the success and error callbacks dismiss it. A successful
 * import ends with an optional logout and an app restart.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.backup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.dialogs.DialogChoiceFolder;
import com.taldevo.nimbusnote.material.v3.dialogs.DialogPickFile;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ImportBackupCustomView;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;

import java.util.List;

public class BackupSettingsFragment extends BasePanelFragment<BackupView, BackupPresenter> implements BackupView {
    /**
     * Created in onCreate rather than initUI, so it is not rebuilt each time the view is inflated;
     * its items are filled later by onListDataLoaded.
     */
    private SettingsListAdapter adapter;

    @Override
    public BackupPresenter createPresenter() {
        return new BackupSettingsPresenterImpl();
    }

    public static BackupSettingsFragment newInstance() {
        return new BackupSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // Returned to the base fragment as the retain-instance setting for this screen.
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on the item id that the presenter's loadList assigned. Ids other than EXPORT and
     * IMPORT fall through with no action, and long clicks do nothing.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()) {
                case BackupView.EXPORT:
                    showChooseFolderDialogForExportBackup();
                    break;
                case BackupView.IMPORT:
                    showBeforeImportBackupWarningDialog();
                    break;
            }
        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {
        }
    };

    /**
     * Export needs external storage, so the folder dialog is only built inside the permission
     * callback. The chosen folder's absolute path is handed to the presenter as the export
     * destination. Any exception while requesting permission or showing the dialog is logged to
     * Crashlytics and swallowed, so the tap then has no visible effect.
     */
    private void showChooseFolderDialogForExportBackup() {
        try {
            getPermissionsInteraction().requestImportantPermission(() -> {
                DialogChoiceFolder dialog = new DialogChoiceFolder();
                dialog.setCallback(mediaFile ->
                        getPresenter().exportDataToBackup(mediaFile.getAbsolutePath()));
                dialog.show(getSupportFragmentManager(), "picker");
            }, PERMISSION.EXTERNAL_STORAGE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The custom view collects two choices before any file is picked: whether to disable the data
     * sync log and whether to log out. They are read only when the positive button is pressed and
     * are then carried into the file picker. Cancel closes the dialog and starts nothing.
     */
    private void showBeforeImportBackupWarningDialog() {
        ImportBackupCustomView backupCustomView = new ImportBackupCustomView(getContext());
        backupCustomView.setContent(R.string.text_import_notes_backup_subtext);
        // Info messages show as a snackbar anchored to the dialog's custom view rather than to the
        // fragment's root.
        backupCustomView.setInfoListener(messageResId -> showInfoMessage(backupCustomView, messageResId));

        BaseDialogCompat.getIntance(getContext())
                .title(R.string.text_import_notes_from_backup)
                .customView(backupCustomView, true)
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        boolean isSyncLogDisabled = backupCustomView.isDataSyncLogDisabled();
                        boolean needLogout = backupCustomView.isNeedLogout();
                        showChooseBackupFileForImportDialog(isSyncLogDisabled, needLogout);
                    }
                })
                .show();

    }

    private void showInfoMessage(View rootView, int messageResId) {
        SnackbarCompat.getInstance(getContext(), rootView, messageResId).show();
    }

    /**
     * Uses the same permission-then-picker pattern as export. The two flags are captured by the
     * lambda, so the presenter receives them together with the picked file's absolute path.
     */
    private void showChooseBackupFileForImportDialog(final boolean isSyncLogDisabled, final boolean isNeedLogout) {
        try {
            getPermissionsInteraction().requestImportantPermission(() -> {
                DialogPickFile dialogPickFile = new DialogPickFile();
                dialogPickFile.setCallback(mediaFile ->
                        (getPresenter()).importDataFromBackup(mediaFile.getAbsolutePath(), isSyncLogDisabled, isNeedLogout));
                dialogPickFile.show(getSupportFragmentManager(), "picker");
            }, PERMISSION.EXTERNAL_STORAGE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // Only in STANDALONE and PORTRAIT_TABLET_PANEL_2 mode does this fragment rebuild toolbar 1
        // with a back arrow and the backup title. In any other mode the toolbar is left as the
        // base class set it.
        switch (getPanelMode()) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:
                getToolbar1().removeAllViews();
                getToolbar1().setTitle(getString(R.string.text_backup));
                getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
                getToolbar1().clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The list arrives asynchronously in onListDataLoaded; it does not come back from this
        // call.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends the presenter's selection event again.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void onImportBackupSuccesful(final boolean isNeedLogout) {
        // Progress is dismissed first. If the user ticked logout in the warning dialog, the
        // presenter logs out before the app is restarted from the current activity, and the
        // first-start flag is cleared before that restart.
        hideBackupDialog();
        Toast.makeText(getActivity(), R.string.text_backup_restore_successful, Toast.LENGTH_LONG).show();
        if (isNeedLogout) {
            getPresenter().doLogoutFromAccount();
        }

        App.setFirstAppStartedAfterClose(false);
        App.restartAppWithActivity(getActivity());
    }

    @Override
    public void onBackupError() {
        hideBackupDialog();
        Toast.makeText(getActivity(), R.string.text_backup_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackupIncompatibleDbVersionError(String currentVersion, String backupVersion) {
        hideBackupDialog();
        // The format string receives the backup version, then the current version, then the backup
        // version again, in that order.
        String message = getString(
                R.string.text_incompatible_backup_versions,
                backupVersion,
                currentVersion,
                backupVersion);
        new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(R.string.text_backup_import_error)
                .content(message)
                .positiveColorRes(R.color.primary)
                .positiveText(R.string.text_ok_change_tags_activity)
                .show();
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }

    /**
     * Progress dialog for the running import or export. It is null until the first onBackupStarted
     * and is replaced on each new start.
     */
    private MaterialDialog backupDialog;

    @Override
    public void onBackupStarted() {
        // Not cancelable, so the user cannot close it while a backup runs. Its title starts empty
        // and is set through onBackupProgressTitle.
        backupDialog = new MaterialDialog.Builder(getContext())
                .title("")
                .cancelable(false)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .show();
    }

    @Override
    public void onBackupProgressTitle(int titleResId) {
        // Progress updates that arrive when no dialog has been created are dropped.
        if (backupDialog != null) {
            backupDialog.setTitle(titleResId);
        }
    }

    @Override
    public void onBackupProgressContent(int progressResId, String fileName) {
        if (backupDialog != null) {
            // The content is the localized progress text, a single space, then the file name.
            backupDialog.setContent(getString(progressResId) + " " + fileName);
        }
    }

    @Override
    public void onExportBackupSuccesful() {
        hideBackupDialog();
        Toast.makeText(getActivity(), R.string.text_backup_created_successful, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        adapter.setItems(items);
    }

    public void hideBackupDialog() {
        // Does nothing when no dialog was created or when it is already hidden.
        if (backupDialog != null && backupDialog.isShowing()) {
            backupDialog.dismiss();
        }
    }
}
