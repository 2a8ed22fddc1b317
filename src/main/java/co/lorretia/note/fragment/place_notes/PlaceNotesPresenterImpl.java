/*
 * Loads the two pieces of data the place-notes screen shows: a text label for the stored
 * coordinates and the notes named by the map items. Each load keeps its Disposable, so calling it
 * again cancels the previous run, and detachView cancels both. Results are observed on the main
 * thread and passed to the view through ifViewAttachedWithLockCheck.
 */
package co.lorretia.note.fragment.place_notes;

import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.rx_observables.NotesListFromClusterRxLifecycleObservable;
import co.lorretia.note.utils.map.MapClusterItem;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class PlaceNotesPresenterImpl extends PlaceNotesPresenter {

    private Disposable loadAddressDisposable;
    private Disposable loadListDisposable;

    /**
     * Label from the first completed lookup; once it is set, loadPlaceAddress emits it directly
     * instead of looking it up again.
     */
    private String locationAddress;

    @Override
    void loadPlaceAddress() {
        if (loadAddressDisposable != null && !loadAddressDisposable.isDisposed())
            loadAddressDisposable.dispose();

        // Starting from a single value lets the choice between the cached label and a new lookup
        // run inside flatMap on a new thread, not on the caller's thread.
        loadAddressDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .flatMap(i -> {
                    if (locationAddress == null) {
                        double lat = 0;
                        double lng = 0;
                        // When no view is attached, the coordinates stay 0, 0 and the lookup still
                        // runs with them.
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
                    // The label is cached before the view update, so later calls reuse it even if
                    // no view was attached to receive this result.
                    locationAddress = address;
                    ifViewAttachedWithLockCheck(view -> view.onPlaceAddressLoaded(address));
                });
    }

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        PlaceNotesView notesView = getViewOrNull();
        // Without an attached view there are no map items to read, so no list is loaded.
        if (notesView != null) {
            // A map item's title is its note's global id.
            Set<String> noteIds = new HashSet<>();
            // The HashSet drops duplicate titles, so two items for the same note add a single id.
            for (MapClusterItem item : notesView.getMapClusterItems()) {
                noteIds.add(item.getTitle());
            }
            // NotesListFromClusterRxLifecycleObservable gets its ids through the overridden
            // getNotes, which returns the set built above.
            loadListDisposable = LifecycleObservableCompat.create(new NotesListFromClusterRxLifecycleObservable(notesView) {
                @Override
                public Set<String> getNotes() {
                    return noteIds;
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(new OrderedCollection<>(items, null))));
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Both loads are disposed here, so neither result is delivered after the view is detached.
        super.detachView(retainInstance);
        if (loadAddressDisposable != null && !loadAddressDisposable.isDisposed())
            loadAddressDisposable.dispose();
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }


}
