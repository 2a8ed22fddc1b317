/*
 * Builds the two-row offline account list and passes it to the view if attached. The sign-in row's
 * listener routes back to the view's makeSignIn. On resume it posts selection id "1" on the Bus,
 * and any pending load is disposed on detach.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline;

import co.lorretia.core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.adapter.settings.SettingListItem;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoOfflinePresenterimpl extends AccountInfoOfflinePresenter {
	private Disposable loadListDisposable;

	@Override
	void loadList() {
		// Any earlier load is disposed first, so only the newest list reaches the view.
		if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
		// Observable.just with no scheduler runs map and subscribe on the calling thread, so the
		// rows are delivered before loadList returns.
		loadListDisposable = Observable.just(true)
				.map(i -> {
					List<SettingListItem> items = new ArrayList<>();
					items.add(new SettingListItem(0, R.string.account_info_offline_authorization_required, 0));
					// The attachment check runs when the row is tapped, not when the list is
					// built.
					items.add(new SettingListItem(0, R.string.text_sign_in, 6)
							.setListener(() -> ifViewAttachedWithLockCheck(AccountInfoOfflineView::makeSignIn)));

					return items;
				})
				.subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items)));
	}

	@Override
	void onPostResumeTrigger() {
		Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
			@Override
			public String getSelectionId() {
				return String.valueOf(1);
			}

			@Override
			public boolean isSelectInList() {
				return true;
			}
		}));
	}

	@Override
	public void detachView(boolean retainInstance) {
		super.detachView(retainInstance);
		// The load is disposed after detaching so a pending subscription does not reach a detached
		// view.
		if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
	}
}
