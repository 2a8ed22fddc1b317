/*
 * Builds the fixed six-row about list: the chain starts from ObservableCompat.getAsync, maps to
 * the rows, switches to the main thread, and passes the rows to the view only while it is
 * attached. onPostResumeTrigger posts a selection change event on the Bus for selection id "9".
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about;

import ablack13.blackhole_core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AboutUsPresenterImpl extends AboutUsPresenter {
	private Disposable loadListDisposable;
	@Override
	void loadList() {
		// Any load still pending is disposed first, so repeated calls deliver only the latest
		// list.
		if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
		loadListDisposable = ObservableCompat.getAsync()
				.map(aBoolean -> {
					List<SettingListItem> items = new ArrayList<>();
					// The first argument is the id that AboutUsFragment's click switch dispatches
					// on. The order of these adds is the order shown on screen.
					items.add(new SettingListItem(17, R.string.text_version_about_us_activity, 1));
					items.add(new SettingListItem(18, R.string.text_whats_new, 1));
					items.add(new SettingListItem(10, R.string.text_list_item_contact_us_settings_activity, 1));
					items.add(new SettingListItem(11, R.string.text_list_item_nimbus_clipper_settings_activity, 1));
					items.add(new SettingListItem(20, R.string.text_nimbus_note_web_client, 1));
					items.add(new SettingListItem(19, R.string.text_licences_about_us_activity, 1));
					return items;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items)));
	}

	@Override
	void onPostResumeTrigger() {
		// The event carries selection id "9" as a string, with isSelectInList true.
		Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
			@Override
			public String getSelectionId() {
				return String.valueOf(9);
			}

			@Override
			public boolean isSelectInList() {
				return true;
			}
		}));
	}
}
