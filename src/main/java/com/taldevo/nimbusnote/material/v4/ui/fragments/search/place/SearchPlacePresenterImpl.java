/*
 * Runs place searches and coordinate lookups for the place search view with RxJava. The work runs
 * off the main thread, and results are delivered on the main thread only while a view is attached.
 * searchQuery keeps one disposable, so each new query cancels the previous one. It stores accepted
 * queries in queryStr, which getSearchQuery returns when the toolbar is rebuilt, and voice results
 * go through the same path after filling the search box.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.place;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import com.taldevo.nimbusnote.material.v3.utils.reminders.LocationReminderUtils;
import com.taldevo.nimbusnote.material.v3.utils.reminders.LocationSearchItem;
import com.taldevo.nimbusnote.material.v4.rx.net.RxConnectionChecker;
import com.norneno.nimbussdk.net.exception.SearchQueryIsEmptyException;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SearchPlacePresenterImpl extends SearchPlacePresenter {
    private String queryStr = "";
    private Disposable loadPlacesDisposable;

    @Override
    void returnLatLngByPlaceId(LocationSearchItem item) {
        // The item is resolved on a new thread and the subscription is not kept; the result goes
        // through ifViewAttachedWithLockCheck, and errors go only to NimbusErrorHandler.
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(o -> LocationReminderUtils.getLatLngByPlaceId(item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(latLng -> {
                    ifViewAttachedWithLockCheck(view -> {
                        view.onLatLngReturnByPlaceId(latLng.latitude, latLng.longitude);
                    });
                }, throwable -> NimbusErrorHandler.catchError(throwable));
    }

    @Override
    void searchQuery(String queryStr) {
        // Typing "ca" and then "caf" disposes the "ca" request, so only the latest results reach
        // the list.
        if (loadPlacesDisposable != null && !loadPlacesDisposable.isDisposed()) loadPlacesDisposable.dispose();
        if (getViewOrNull() != null) {
            loadPlacesDisposable = RxConnectionChecker
                    .checkConnection()
                    .map(o -> {
                        // An empty query becomes an error, so the view shows the empty frame
                        // instead of searching, and queryStr keeps its last non-empty value.
                        if (TextUtils.isEmpty(queryStr)) {
                            throw new SearchQueryIsEmptyException();
                        }
                        // The parameter shadows the field, so this.queryStr is the stored query,
                        // set only after the connection check emits.
                        this.queryStr = queryStr;
                        return true;
                    })
                    .subscribeOn(Schedulers.newThread())
                    .map(o -> {
                        SearchPlaceView view = getViewOrNull();
                        // If the view detached in the meantime, the lookup uses 0, 0 as the user's
                        // position.
                        double userLat = 0;
                        double userLng = 0;
                        if (view != null) {
                            userLat = view.getUserLatitude();
                            userLng = view.getUserLongitude();
                        }
                        return LocationReminderUtils.getPlacesByAddress(queryStr, userLat, userLng);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(placesList -> {
                        ifViewAttachedWithLockCheck(view -> {
                            view.onListDataLoaded(placesList);
                        });
                    }, throwable -> {
                        ifViewAttachedWithLockCheck(view -> {
                            view.onSearchQueryListLoadError();
                        });
                        NimbusErrorHandler.catchError(throwable);
                    });
        }
    }

    @Override
    String getSearchQuery() {
        return queryStr;
    }

    @Override
    void handleVoiceQueryResult(Intent data) {
        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Takes the first entry of the recognizer's results, stores it, shows it in the box and
        // then searches with it.
        queryStr = result.get(0);
        ifViewAttachedWithLockCheck(view -> view.setSearchboxQuery(queryStr));
        searchQuery(queryStr);
    }

}
