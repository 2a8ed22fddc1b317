/*
 * Runs place lookups for the place search screen on background threads and delivers the results to
 * its view on the main thread. searchQuery keeps one lookup in flight by cancelling the previous
 * one, and it remembers the last non-empty query for getSearchQuery. A voice result is written
 * into the search box and then searched the same way.
 */
package co.lorretia.note.fragment.search.place;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import co.lorretia.note.utils.RxConnectionChecker;
import co.lorretia.note.utils.reminders.LocationReminderUtils;
import co.lorretia.note.utils.reminders.LocationSearchItem;

import com.norneno.nimbussdk.net.exception.SearchQueryIsEmptyException;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SearchPlacePresenterImpl extends SearchPlacePresenter {

    private Disposable loadPlacesDisposable;
    private String queryStr = "";

    @Override
    void returnLatLngByPlaceId(LocationSearchItem selectedItem) {
        // Observable.just only starts the chain, so the place-id lookup runs on a new thread. The
        // coordinates come back on the main thread, and errors go to NimbusErrorHandler.
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(res -> LocationReminderUtils.getLatLngByPlaceId(selectedItem))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(latLng -> ifViewAttachedWithLockCheck(view -> view.onLatLngReturnByPlaceId(latLng.latitude, latLng.longitude)),
                        NimbusErrorHandler::catchError);
    }

    @Override
    void searchQuery(String query) {
        // Disposing the previous subscription drops its pending result, so a slow earlier query
        // cannot overwrite the list for a newer one.
        if (loadPlacesDisposable != null && !loadPlacesDisposable.isDisposed()) {
            loadPlacesDisposable.dispose();
        }

        if (getViewOrNull() != null) {
            loadPlacesDisposable = RxConnectionChecker.checkConnection()
                    .map(aBoolean -> {
                        // An empty query fails with SearchQueryIsEmptyException, which the error
                        // branch turns into onSearchQueryListLoadError. queryStr therefore keeps
                        // the last non-empty query: clearing "park" leaves getSearchQuery
                        // returning "park".
                        if (TextUtils.isEmpty(query)) {
                            throw new SearchQueryIsEmptyException();
                        } else {
                            queryStr = query;
                            return true;
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .map(aBooleanEntry -> {
                        // The view may detach while this runs on the worker thread, and the search
                        // then falls back to coordinates 0.0, 0.0.
                        SearchPlaceView view = getViewOrNull();
                        double userLatitude = 0.0;
                        double userLongitude = 0.0;

                        if (view != null) {
                            userLatitude = view.getUserLatitude();
                            userLongitude = view.getUserLongitude();
                        }

                        return LocationReminderUtils.getPlacesByAddress(query, userLatitude, userLongitude);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(data)), error -> {
                        ifViewAttachedWithLockCheck(SearchPlaceView::onSearchQueryListLoadError);
                        NimbusErrorHandler.catchError(error);
                    });
        }
    }

    @Override
    String getSearchQuery() {
        return queryStr;
    }

    @Override
    void handleVoiceQueryResult(Intent data) {
        ArrayList<String> recognizedWordsList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // The first recognised alternative becomes the query.
        queryStr = recognizedWordsList.get(0);

        ifViewAttachedWithLockCheck(view -> view.setSearchboxQuery(queryStr));

        searchQuery(queryStr);
    }
}
