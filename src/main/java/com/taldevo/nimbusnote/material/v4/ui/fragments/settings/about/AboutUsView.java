package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * Callback the presenter uses to hand over the built list.
 */
interface AboutUsView extends BaseView{
	void onListDataLoaded(List<SettingListItem> items);
}
