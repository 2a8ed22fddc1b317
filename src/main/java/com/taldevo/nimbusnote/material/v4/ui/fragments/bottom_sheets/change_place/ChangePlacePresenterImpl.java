/*
 * Implements the place sheet presenter with RxJava. loadNotesList turns the view's cluster items
 * into coordinate Items, streams note rows from a lifecycle-bound observable and hands them to the
 * view on the main thread. deleteNoteLocation writes the note on a new thread and records which
 * cluster item matched, then flags the deletion and tells the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place;

import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import com.taldevo.nimbusnote.material.v4.db.rx_observables.NotesListFromPlaceRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ChangePlacePresenterImpl extends ChangePlacePresenter {


	/**
	 * Current load subscription; it is disposed before each reload and on detach, so only one load
	 * feeds the view.
	 */
	private Disposable loadListDisposable;
	/**
	 * Set on the main thread after a deletion; detachView leaves it set while it clears
	 * deletedClusterItem.
	 */
	private boolean isDeleted;
	private MapClusterItem deletedClusterItem;

	@Override
	void loadNotesList() {
		if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
		final ChangePlaceView view = getViewOrNull();
		if (view != null) {
			ArrayList<ChangePlaceView.Item> items = ChangePlaceView.Item.fromClusterItems(view.getItems());
			loadListDisposable = LifecycleObservableCompat.create(new NotesListFromPlaceRxLifecycleObservable(view, items))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((listItems) -> ifViewAttachedWithLockCheck(v -> v.onListDataLoaded(listItems)));
		}
	}

	@Override
	void deleteNoteLocation(String noteGlobalId) {
		Observable.just(true)
				.subscribeOn(Schedulers.newThread())
				.map(o -> {
					// Passes 0.0 for both coordinates of the note identified by noteGlobalId.
					noteObjDao.updateNoteFromChangePlaceI(noteGlobalId, 0.0, 0.0);
					ChangePlaceView view = getViewOrNull();
					if (view != null) {
						for (MapClusterItem item : view.getItems()) {
							// Cluster items are matched by a title equal to the note global id;
							// the first match wins, and no match leaves deletedClusterItem as it
							// was.
							if (item.getTitle().equals(noteGlobalId)) {
								deletedClusterItem = item;
								break;
							}
						}
					}
					return true;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(aBoolean -> {
					isDeleted = true;
					ifViewAttachedWithLockCheck(ChangePlaceView::onLocationDeleted);
				});
	}

	@Override
	boolean isNoteLocationDeleted() {
		return isDeleted;
	}

	@Override
	MapClusterItem getDeletedClusterItem() {
		return deletedClusterItem;
	}

	@Override
	public void detachView(boolean retainInstance) {
		super.detachView(retainInstance);
		if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
		deletedClusterItem = null;
	}
}
