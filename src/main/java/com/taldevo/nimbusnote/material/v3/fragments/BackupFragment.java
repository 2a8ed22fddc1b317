/*
 * Offers a backup screen with two rows. Export writes a backup to a folder the user picks, and
 * import restores one from a file the user picks. Taps go through onItemListClick by id. Import
 * first shows a confirmation dialog, then a file picker, then BackUpHelper.restoreBackUp; export
 * shows a folder chooser and then BackUpHelper.makeBackUp. Results come back through listener
 * callbacks that show a toast, and a successful restore also logs the user out. Each callback
 * checks getActivity() because it may run after the fragment has left its activity.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import co.lorretia.note.dialog.DialogChoiceFolder;
import co.lorretia.note.dialog.DialogPickFile;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.BackUpHelper;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.utils.LogoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.io.File;

public class BackupFragment extends Fragment {

    private Toolbar toolbar;
    private LinearLayout llContainer;

    private SettingsListItemFactory itemFactory;

    /**
     * Id 1 reaches import only through the warning dialog, while id 2 starts export straight away.
     */
    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory.OnItemListClick() {
        @Override
        public void onListItemClicked(SettingListItem item) {
            switch (item.getId()){
                case 1://import
                    showImportWarningDialog();
                    break;
                case 2://export
                    exportDataToBackup();
                    break;
            }
        }
    };

    public static BackupFragment newInstance() {
        BackupFragment fragment = new BackupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_with_toolbar_material, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        itemFactory = new SettingsListItemFactory(getActivity(), onItemListClick);

        initActionBar();
        // Must follow the factory creation above, because addItem uses itemFactory.
        updateListView();
    }

    private void updateListView() {
        // Rows appear in the order they are added, so export comes first; their ids only select
        // the action in onItemListClick.
        addItem(new SettingListItem(2, getString(R.string.text_export),
                getString(R.string.text_export_notes_from_zip), SettingListItem.TYPE.TWO_LINE));
        addItem(new SettingListItem(1, getString(R.string.text_import),
                getString(R.string.text_import_notes_from_zip), SettingListItem.TYPE.TWO_LINE));

    }

    private View addItem(SettingListItem settingListItem){
        View createdView = itemFactory.createItemView(settingListItem);
        llContainer.addView(createdView);
        return createdView;
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        llContainer = rootView.findViewById(R.id.ll_container);
    }

    private void initActionBar() {
        toolbar.setTitle(getString(R.string.text_backup));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        // Back navigation finishes the whole host activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * The picked file's absolute path is passed to restoreBackUp. The picker is not shown if the
     * fragment has no activity when this is called.
     */
    private void importDataFromBackup(){
        DialogPickFile dialogPickFile = new DialogPickFile();
        dialogPickFile.setCallback(new DialogPickFile.PickFileCallback() {
            @Override
            public void onPickFile(File folder) {
                restoreBackUp(folder.getAbsolutePath());
            }
        });
        if (getActivity() != null) {
            dialogPickFile.show(getActivity());
        }

    }

    /**
     * Import starts only from the OK button here; the cancel button runs no import.
     */
    private void showImportWarningDialog(){
        if(getActivity() != null) {
            new MaterialDialog.Builder(getActivity())
                    .theme(ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT)
                    .title(R.string.text_import_notes_from_backup)
                    .content(R.string.text_import_notes_backup_subtext)
                    .positiveColorRes(R.color.primary)
                    .negativeColorRes(R.color.primary)
                    .positiveText(getString(R.string.text_ok_change_tags_activity))
                    .negativeText(getString(R.string.text_cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            importDataFromBackup();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    })
                    .show();
        }
    }

    /**
     * On success a toast is shown and then LogoutManager logs the user out; on error only an error
     * toast appears. Both callbacks do nothing if the fragment has lost its activity.
     */
    private void restoreBackUp(String zipFilePath){
        if (getActivity() != null) {
            BackUpHelper.restoreBackUp(getActivity(), zipFilePath, new BackUpHelper.RestoreBackUpListener() {
                @Override
                public void onRestoreBackUp() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.text_backup_restore_successful,
                                Toast.LENGTH_LONG).show();
                        if (getActivity() != null) {
                            new LogoutManager(getActivity()).logout();
                        }
                    }
                }

                @Override
                public void onError() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.text_backup_restore_error,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * The chosen folder's absolute path becomes the save location passed to makeBackUp.
     */
    private void exportDataToBackup(){
        DialogChoiceFolder dialogChoiceFolder = new DialogChoiceFolder();
        dialogChoiceFolder.setCallback(new DialogChoiceFolder.FolderSelectCallback() {
            @Override
            public void onFolderSelection(File folder) {
                try {
                    makeBackUp(folder.getAbsolutePath());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        if (getActivity() != null) {
            dialogChoiceFolder.show(getActivity());
        }

    }

    /**
     * Returns without starting a backup when the fragment has no activity. Otherwise the outcome
     * arrives through the listener as a success toast or an error toast.
     */
    private void makeBackUp(String pathToSave) throws PackageManager.NameNotFoundException {
        if (getActivity() != null) {
            BackUpHelper.makeBackUp(getActivity(), pathToSave, new BackUpHelper.CreateBackUpListener() {
                @Override
                public void onMakeBackUp() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.text_backup_created_successful,
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.text_backup_error,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
