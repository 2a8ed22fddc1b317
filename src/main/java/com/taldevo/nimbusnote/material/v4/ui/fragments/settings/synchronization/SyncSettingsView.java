package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.synchronization;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public interface SyncSettingsView extends BaseView {
    void onListDataLoaded(List<SettingListItem> list);

    /**
     * Row ids placed on items by the presenter and switched on by the fragment.
     */
    int USE_WIFI_ONLY = 101;
    int SYNCHRONIZATION_TYPE = 102;
}
