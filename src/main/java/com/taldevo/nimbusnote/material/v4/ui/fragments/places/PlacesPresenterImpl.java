/*
 * Supplies the places map with data. Each load starts from ObservableCompat.getAsync, maps to a
 * noteObjDao query, observes on the main thread and hands the result to the view. Each load keeps
 * its Disposable, so calling it again cancels the previous run, and detachView cancels both.
 * firstInited records whether the notes list has been delivered once; the fragment uses it to move
 * the camera only on the first load.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.places;

import android.content.Intent;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.location.utils.GeoUtils;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PlacesPresenterImpl extends PlacesPresenter {

    private Disposable loadNotesListDisposable;
    private Disposable loadPlacesListDisposable;
    /**
     * Stays false until the first notes result has been handed to the view.
     */
    private boolean firstInited;


    @Override
    boolean isGooglePlayServicesAvailable() {
        return GeoUtils.isGooglePlayServicesAvailable(App.getGlobalAppContext());
    }

    @Override
    void loadNotesListWithLocation() {
        // The notes query is started from inside ifViewAttachedWithLockCheck, whereas
        // loadPlacesList starts its query without consulting the view.
        ifViewAttachedWithLockCheck(view -> {
            if (loadNotesListDisposable != null && !loadNotesListDisposable.isDisposed())
                loadNotesListDisposable.dispose();
            loadNotesListDisposable = ObservableCompat.getAsync()
                    .map(i -> noteObjDao.getClusterNotesListWithLocation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(noteObjs -> {
                        ifViewAttachedWithLockCheck(view1 -> view1.onNotesLoaded(noteObjs));
                        // Set after the view call, so onNotesLoaded sees false on the first
                        // delivery and true afterwards.
                        firstInited = true;
                    });
        });
    }

    @Override
    void loadPlacesList() {
        if (loadPlacesListDisposable != null && !loadPlacesListDisposable.isDisposed())
            loadPlacesListDisposable.dispose();

        loadPlacesListDisposable = ObservableCompat.getAsync()
                .map(i -> noteObjDao.getPlacesDrawerList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view1 -> view1.onPlaceItemsLoaded(items)));
    }

    @Override
    void handleBottomSheetResult(Intent data) {
        // A null result intent is ignored; otherwise the item stored under extra_cluster is passed
        // to onNoteDeleted.
        if (data != null) {
            MapClusterItem deletedCluster = (MapClusterItem) data.getSerializableExtra("extra_cluster");
            ifViewAttachedWithLockCheck(view -> view.onNoteDeleted(deletedCluster));
        }
    }

    @Override
    void handlePlaceNotesResult(Intent data) {

    }

    @Override
    boolean isFirstInited() {
        return firstInited;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Both loads are disposed here, so their results are not delivered after detaching.
        if (loadNotesListDisposable != null && !loadNotesListDisposable.isDisposed())
            loadNotesListDisposable.dispose();
        if (loadPlacesListDisposable != null && !loadPlacesListDisposable.isDisposed())
            loadPlacesListDisposable.dispose();
    }
}
