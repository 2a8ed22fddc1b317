/*
 * Builds an About screen with two tappable rows, version and licences, inside a toolbar layout.
 * onCreate starts a background thread that reads a licence text asset into licencesContent.
 * onCreateView inflates the layout and finds the toolbar and the row container. onActivityCreated
 * then creates the SettingsListItemFactory with the click listener, sets up the toolbar and adds
 * the rows; the factory must exist before any row is added. Row taps are routed by item id to a
 * version dialog or a licences dialog.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.io.IOException;
import java.io.InputStream;

public class AboutUsFragment extends Fragment {

    private Toolbar toolbar;
    private LinearLayout llContainer;

    private SettingsListItemFactory itemFactory;
    /**
     * Text shown by the licences dialog. It is null until the background read started in onCreate
     * assigns it, and an empty string if the asset could not be read.
     */
    private String licencesContent;

    /**
     * Dispatches row taps by the ids given in updateListView: 1 opens the version dialog and 2 the
     * licences dialog; any other id does nothing.
     */
    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory.OnItemListClick() {
        @Override
        public void onListItemClicked(SettingListItem item) {
            switch (item.getId()){
                case 1://VERSION DIALOG
                    showVersionDialog();
                    break;
                case 2://LICENCES DIALOG
                    showLicensesDialog();
                    break;
            }
        }
    };

    public static AboutUsFragment newInstance() {
        AboutUsFragment fragment = new AboutUsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The asset read runs off the main thread, and its result reaches the dialog only through
        // the licencesContent field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                licencesContent = getLicenseContentFromAssets();
            }
        }).start();
    }

    /**
     * The asset's file name is the same string resource used as the licences row title. The buffer
     * is sized from available() and filled by a single read, then decoded with the platform
     * default charset.
     */
    private String getLicenseContentFromAssets(){
        String result = "";
        try {
            InputStream is = getActivity().getAssets().open(getString(R.string.text_licences_about_us_activity));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            result = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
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
        // Runs after itemFactory is set above, because addItem relies on it and on llContainer
        // from onCreateView.
        updateListView();
    }

    private void updateListView() {
        // The ids 1 and 2 here must match the cases in onItemListClick, or the rows stop opening
        // their dialogs.
        addItem(new SettingListItem(1, getString(R.string.text_version_about_us_activity), null, SettingListItem.TYPE.ONE_LINE));
        addItem(new SettingListItem(2, getString(R.string.text_licences_about_us_activity), null, SettingListItem.TYPE.ONE_LINE));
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
        toolbar.setTitle(getString(R.string.text_about_us_about_us_activity));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation finishes the whole host activity instead of popping a back stack
                // entry.
                getActivity().finish();
            }
        });
    }

    private void showVersionDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.version_dialog, null,
                false);
        TextView tvVersion = view.findViewById(R.id.tv_version_code_version_dialog);

        try {
            // The label is the fixed prefix plus the installed versionName; if the package lookup
            // throws, the text view keeps whatever its layout sets.
            tvVersion.setText("Nimbus Note " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The dialog theme follows ThemeUtils.isDarkTheme() at the moment the dialog is opened.
        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        new MaterialDialog.Builder(getActivity())
                .theme(theme)
                .customView(view, true)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .show();
    }

    private void showLicensesDialog(){
        // Shows whatever licencesContent holds at the moment of the tap, passed through unchanged
        // as the message.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.text_licences_about_us_activity))
                .setMessage(licencesContent)
                .setPositiveButton(getString(R.string.text_ok_change_tags_activity), null)
                .show();
    }
}
