package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.search;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public interface SearchSettingsView extends BaseView {

    void onListDataLoaded(List<SettingListItem> items);
}
