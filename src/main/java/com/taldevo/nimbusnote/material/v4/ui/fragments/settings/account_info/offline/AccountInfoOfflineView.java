package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * Receives the list items and starts the sign-in flow.
 */
public interface AccountInfoOfflineView extends BaseView{
	void onListDataLoaded(List<SettingListItem> items);
	void makeSignIn();
}
