/*
 * Shows the about section of settings as a list: AboutUsPresenterImpl builds the rows and hands
 * them to onListDataLoaded, which fills a SettingsListAdapter. A tap on a row is routed by its
 * numeric id either to an OpenFragmentManager navigation call or to a version dialog built here.
 * loadContentData starts the list load, and each onResume asks the presenter to post this screen's
 * selection event.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public class AboutUsFragment extends BasePanelFragment<AboutUsView, AboutUsPresenter> implements AboutUsView {
	private SettingsListAdapter adapter;

	@Override
	public AboutUsPresenter createPresenter() {
		return new AboutUsPresenterImpl();
	}

	public static AboutUsFragment newInstance() {
		return new AboutUsFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made once here, not in initUI. This lets initUI bind the same adapter and
		// its items each time a view is built. initUI relies on onCreate having already run.
		adapter = new SettingsListAdapter(getContext());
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
		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		adapter.setOnClickListener(clickListener);
	}

	@Override
	public void loadToolbarsData() {
		super.loadToolbarsData();

		// Only STANDALONE and PORTRAIT_TABLET_PANEL_2 get a title, back arrow and cleared menu
		// here. In any other mode, toolbar 1 stays as super.loadToolbarsData left it.
		switch (getPanelMode()) {
			case STANDALONE:
			case PORTRAIT_TABLET_PANEL_2:
				getToolbar1().removeAllViews();
				getToolbar1().setTitle(getString(R.string.text_about_us_about_us_activity));
				getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
				getToolbar1().clearMenu();
				break;
		}
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		// The rows come back later through onListDataLoaded, not as a return value.
		getPresenter().loadList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the selection event is posted again after returning from a
		// child screen.
		getPresenter().onPostResumeTrigger();
	}

	/**
	 * The ids match those set by AboutUsPresenterImpl: 17 opens the version dialog, 18 what's new,
	 * 10 contact us, 11 the clipper page, 20 the web client and 19 the licences. An id with no
	 * case is ignored, and a long click does nothing.
	 */
	private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
		@Override
		public void onItemClickListener(SettingListItem item) {
			switch (item.getId()){
				case 20:
					openNimbusNoteWebClient();
					break;
				case 10:
					openContactUs();
					break;
				case 11:
					openGetNimbusClipper();
					break;
				case 17:
					showVersionDialog();
					break;
				case 18:
					openWhatsNew();
					break;
				case 19:
					openLicences();
					break;
			}
		}

		@Override
		public void onItemLongClickListener(SettingListItem item) {

		}
	};

	private void openContactUs(){
		OpenFragmentManager.openContactUs(this);
	}

	private void openNimbusNoteWebClient(){
		OpenFragmentManager.openNimbusNoteWebClipper(this);
	}

	private void openGetNimbusClipper(){
		OpenFragmentManager.openGetNimbusClipper(this);
	}

	private void openWhatsNew(){
		OpenFragmentManager.openWhatsNew(this);
	}

	public void openLicences() {
		OpenFragmentManager.openLicences(this);
	}

	/**
	 * The version name comes from PackageManager for this app's own package. If
	 * NameNotFoundException is thrown, the fallback text "4.0-" is shown instead.
	 */
	public void showVersionDialog() {
		String version;
		try {
			version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "4.0-";
		}
		// It is inflated with no parent because the dialog supplies the container through
		// customView.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.version_dialog, null, false);
		TextView tvVersion = view.findViewById(R.id.tv_version_code_version_dialog);
		tvVersion.setText("Nimbus Note " + version);
		BaseDialogCompat.getIntance(getContext()).customView(view, true).positiveText(getString(
				R.string.text_ok_change_tags_activity)).show();
	}

	@Override
	public void onListDataLoaded(List<SettingListItem> items) {
		// Whole list replaced by the presenter's result.
		adapter.setItems(items);
	}
}
