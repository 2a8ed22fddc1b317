package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.interface_;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public interface InterfaceSettingsView extends BaseView {

    /**
     * Item ids used by the fragment's click switch. Their numeric order does not follow the order
     * of the list.
     */
    int CIRCLE_PREVIEW          = 1;
    int NOTES_FAVORIRES_BAR     = 3;
    int SHOW_TAGS               = 2;

    void onListDataLoaded(List<SettingListItem> items);
}
