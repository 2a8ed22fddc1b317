package com.taldevo.nimbusnote.material.v4.ui.fragments.settings;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * View side of the general settings screen, fed by GeneralSettingsPresenterImpl.
 */
public interface GeneralSettingsView extends BaseView{

    /**
     * Called on the main thread with the full list, which replaces any earlier one.
     */
    void onListDataLoaded(List<SettingListItem> items);

    void onItemSelectionChanged(String id);

}
