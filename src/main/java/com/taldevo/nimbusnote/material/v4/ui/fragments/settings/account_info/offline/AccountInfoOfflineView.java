/*
 * Callbacks the offline account presenter drives: onListDataLoaded receives the built rows, and
 * makeSignIn runs when the sign-in row is tapped.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

public interface AccountInfoOfflineView extends BaseView{
	void onListDataLoaded(List<SettingListItem> items);
	void makeSignIn();
}
