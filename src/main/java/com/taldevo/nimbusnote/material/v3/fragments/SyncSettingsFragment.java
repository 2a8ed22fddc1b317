/*
 * Builds a two-row settings screen and writes each change straight to the stored preferences and
 * Account. onCreateView inflates the layout and finds the toolbar and row container, then
 * onActivityCreated builds the item factory and loads the sync type labels; rows can only be added
 * after both have run. Row clicks come back through onItemListClick, which picks the action by row
 * id. The sync type row's view is kept so the dialog can rewrite its subtext without rebuilding
 * the list.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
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
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Sync settings of the 3.x screens: sync over Wi-Fi only, and the sync type (titles only or full
 * notes). Each choice goes into Account and into the preferences that AppPreferencesLoadManager
 * and GlobalSyncManager read.
 */
public class SyncSettingsFragment extends Fragment {

    private Toolbar toolbar;
    private LinearLayout llContainer;

    private String[] syncTypes;
    private SettingsListItemFactory itemFactory;

    /**
     * Held so showSyncTypeChooseDialog can change the shown sync type label; it stays null until
     * updateListView has run.
     */
    private View syncTypeListItemView;

    /**
     * Id 1 is the Wi-Fi switch (the factory has already stored its new state in the item), id 2
     * the sync type row.
     */
    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory.OnItemListClick() {
        @Override
        public void onListItemClicked(SettingListItem item) {
            switch (item.getId()) {
                case 1:
                    saveUseWifiOnly(item.isState());
                    break;
                case 2:
                    showSyncTypeChooseDialog();
                    break;
            }
        }
    };

    public static SyncSettingsFragment newInstance() {
        return new SyncSettingsFragment();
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
        // Index 0 is titles only (header sync), index 1 full notes.
        syncTypes = getResources().getStringArray(R.array.types_sync_settings);
        initActionBar();
        updateListView();
    }

    private void updateListView() {
        // With no stored values the switch shows off and the sync type row shows index 0, titles
        // only.
        addItem(new SettingListItem(1, getString(R.string.text_use_wifi_only),
                getString(R.string.use_wifi_only_subtext), SettingListItem.TYPE.SWITCH_ITEM,
                App.getAppPreferences().getBoolean("sync_use_wifi", false)));
        syncTypeListItemView = addItem(new SettingListItem(2, getString(R.string.text_synchronization_type),
                syncTypes[getSyncTypeIndex()], SettingListItem.TYPE.TWO_LINE));
    }

    /**
     * Maps the stored flag to an index into syncTypes: true or absent gives 0, false gives 1. The
     * same index preselects the dialog's choice, so the row and the dialog always agree.
     */
    private int getSyncTypeIndex() {
        return App.getAppPreferences().getBoolean("sync_type_is_header", true) ? 0 : 1;
    }

    /**
     * Rows are appended in call order, so the Wi-Fi switch sits above the sync type row.
     */
    private View addItem(SettingListItem settingListItem) {
        View createdView = itemFactory.createItemView(settingListItem);
        llContainer.addView(createdView);
        return createdView;
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        llContainer = rootView.findViewById(R.id.ll_container);
    }

    private void initActionBar() {
        toolbar.setTitle(getString(R.string.text_list_item_sync_settings_settings_activity));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Both the static Account flag and the stored preference are set, so code reading either one
     * sees the new value.
     */
    private void saveUseWifiOnly(boolean useWifiOnly) {
        Account.SYNC_USE_WIFI_ONLY = useWifiOnly;
        App.getAppPreferences().putBoolean("sync_use_wifi", useWifiOnly);
    }

    private void showSyncTypeChooseDialog() {
        new MaterialDialog.Builder(getActivity())
                .theme(ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT)
                .title(getString(R.string.text_synchronization_type))
                .items(syncTypes)
                .itemsCallbackSingleChoice(getSyncTypeIndex(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        // Index 0 stores true and index 1 stores false, then the row's subtext is
                        // set to the same label, so picking the second entry shows the full notes
                        // text under the row.
                        Account.SYNC_TYPE_IS_HEADER = which == 0;
                        App.getAppPreferences().putBoolean("sync_type_is_header", Account.SYNC_TYPE_IS_HEADER);
                        ((TextView) syncTypeListItemView.findViewById(R.id.tv_subtext)).setText(syncTypes[which]);
                        // Returning true lets the dialog keep the new choice marked as selected.
                        return true;
                    }
                })
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .show();
    }
}
