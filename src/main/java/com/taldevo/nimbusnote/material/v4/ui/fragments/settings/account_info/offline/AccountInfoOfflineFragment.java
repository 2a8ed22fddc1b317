/*
 * Settings account screen that shows an authorization-required message and a sign-in row supplied
 * by AccountInfoOfflinePresenterimpl. loadContentData and a successful result for
 * PURCHASE_REQUEST_CODE both trigger loadList, whose rows land in onListDataLoaded. The sign-in
 * row calls back into makeSignIn. The toolbar setup depends on the panel mode, and each resume
 * posts the selection event.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.note.utils.LogoutManager;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

public class AccountInfoOfflineFragment extends BasePanelFragment<AccountInfoOfflineView, AccountInfoOfflinePresenter> implements AccountInfoOfflineView {
	private SettingsListAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * Only this request code makes onActivityResult reload the list.
	 */
	private static final int PURCHASE_REQUEST_CODE = 101;

	@Override
	public AccountInfoOfflinePresenter createPresenter() {
		return new AccountInfoOfflinePresenterimpl();
	}

	public static AccountInfoOfflineFragment newInstance() {
		AccountInfoOfflineFragment fragment = new AccountInfoOfflineFragment();
		// Arguments are set to an empty bundle.
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made once, so each initUI binds the same instance.
		adapter = new SettingsListAdapter(getContext());
	}

	@Override
	public void loadToolbarsData() {
		super.loadToolbarsData();
		RxPanelHelper.MODE panelMode = getPanelMode();
		// This takes the first toolbar for the current mode. The host context must implement
		// ActualToolbarsInteraction or the cast throws.
		ToolbarLayoutView toolbar1 = ((ActualToolbarsInteraction) getContext())
				.getActualToolbarsByPanelMode(panelMode)[0];

		// Standalone and the second portrait tablet panel get a back arrow. The first-panel modes
		// get a menu icon that toggles the drawer through DrawerStateChangeInteraction. Other
		// modes are left as the base call set them.
		switch (panelMode) {
			case STANDALONE:
			case PORTRAIT_TABLET_PANEL_2:
				toolbar1.removeAllViews();
				toolbar1.setTitle(getString(R.string.text_account_info_account_settings_activity));
				toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
				toolbar1.clearMenu();
				break;
			case PORTRAIT_TABLET_PANEL_1:
			case HORIZONTAL_TABLET_PANEL_1:
				toolbar1.removeAllViews();
				toolbar1.setTitle(getString(R.string.text_account_info_account_settings_activity));
				toolbar1.setNavigation(R.drawable.ic_menu_light_24px, () -> ((DrawerStateChangeInteraction)getContext()).changeDrawerLayoutState());
				toolbar1.clearMenu();
				break;
		}
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		getPresenter().loadList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume asks the presenter to post selection id "1".
		getPresenter().onPostResumeTrigger();
	}

	@Override
	protected boolean isNeedRetainInstance() {
		return true;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.v4_fragment_general_settings;
	}

	@Override
	public void initUI(View rootView) {
		recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onListDataLoaded(List<SettingListItem> items) {
		adapter.setItems(items);
	}

	@Override
	public void makeSignIn() {
		// Reached from the sign-in row via the presenter; it runs LogoutManager.logout with this
		// fragment's context.
		new LogoutManager(getContext()).logout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts: a matching code 101 rebuilds the list, and any other code is
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PURCHASE_REQUEST_CODE:
					getPresenter().loadList();
					break;
			}

		}
	}
}
