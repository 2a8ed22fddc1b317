package com.taldevo.nimbusnote.material.v4.ui.fragments.place_notes;

import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.NotesListFromClusterRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.utils.reminders.ReminderLabelUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlaceNotesPresenterImpl extends PlaceNotesPresenter {

    private Disposable loadAddressDisposable;
    private Disposable loadListDisposable;

    private String locationAddress;

    @Override
    void loadPlaceAddress() {
        // Any running lookup is cancelled first, so only the latest one can deliver an address.
        if (loadAddressDisposable != null && !loadAddressDisposable.isDisposed())
            loadAddressDisposable.dispose();

        // The lookup runs on a new thread and the address is delivered on the main thread.
        loadAddressDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .flatMap(i -> {
                    // The address is resolved once per presenter; later calls emit the cached
                    // value.
                    if (locationAddress == null) {
                        // With no view attached, the lookup uses 0, 0 as coordinates.
                        double lat = 0;
                        double lng = 0;
                        PlaceNotesView view = getViewOrNull();
                        if (view != null) {
                            lat = view.getLatitude();
                            lng = view.getLongitude();
                        }
                        return ReminderLabelUtils.getLocationReminderLabelAsObservable(lat, lng);
                    } else {
                        return Observable.just(locationAddress);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> {
                    // The cache is written even when the view is gone, so the next attach reuses
                    // it.
                    locationAddress = address;
                    ifViewAttachedWithLockCheck(view -> view.onPlaceAddressLoaded(address));
                });
    }

    @Override
    void loadList() {
        // A running list load is cancelled first, so an older result cannot overwrite a newer one.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        // Nothing loads without an attached view, because the observable is built from the view
        // and its items.
        PlaceNotesView notesView = getViewOrNull();
        if (notesView != null)
            loadListDisposable = LifecycleObservableCompat.create(new NotesListFromClusterRxLifecycleObservable(notesView, notesView.getMapClusterItems()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(new OrderedCollection<>(items, null))));
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (loadAddressDisposable != null && !loadAddressDisposable.isDisposed())
            loadAddressDisposable.dispose();
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }


}
