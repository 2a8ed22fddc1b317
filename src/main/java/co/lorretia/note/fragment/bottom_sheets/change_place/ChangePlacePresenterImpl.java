/*
 * Loads the notes behind the sheet's cluster items and clears a note's stored coordinates on
 * request. A set of note ids is built from the view's items and handed to a lifecycle-bound
 * loader. Results are delivered on the main thread only while the view is attached. A deletion
 * runs on a new thread and records the matching cluster item. It then sets isDeleted and notifies
 * the view on the main thread, and the fragment later reads both values when reporting back.
 */
package co.lorretia.note.fragment.bottom_sheets.change_place;

import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.rx_observables.NotesListFromPlaceRxLifecycleObservable;
import co.lorretia.note.utils.map.MapClusterItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class ChangePlacePresenterImpl extends ChangePlacePresenter {

    private Disposable loadListDisposable;
    private boolean isDeleted;
    private MapClusterItem deletedClusterItem;

    @Override
    void loadNotesList() {
        // Cancels any earlier load so that only the latest subscription delivers a list to the
        // view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        final ChangePlaceView view = getViewOrNull();
        if (view == null) return;
        // The loader receives the notes of the cluster items; an item's title is its note's id.
        Set<String> noteIds = new HashSet<>();
        for (MapClusterItem item : view.getItems()) {
            noteIds.add(item.getTitle());
        }
        loadListDisposable = LifecycleObservableCompat.create(new NotesListFromPlaceRxLifecycleObservable(view) {
            @Override
            public Set<String> getNotes() {
                return noteIds;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadedItems -> ifViewAttachedWithLockCheck(view1 -> view1.onListDataLoaded(loadedItems)));
    }

    @Override
    void deleteNoteLocation(String noteGlobalId) {
        Observable.just(true).subscribeOn(Schedulers.newThread()).map(aBoolean -> {
            // The location is cleared by writing 0.0 for both latitude and longitude.
            noteObjDao.updateNoteFromChangePlaceI(noteGlobalId,0.0,0.0);
            ChangePlaceView view = getViewOrNull();
            if (view != null) {
                for (MapClusterItem clusterItem:
                     view.getItems()) {
                    // The first item whose title equals the note id is kept. If none matches,
                    // deletedClusterItem keeps its earlier value.
                    if (clusterItem.getTitle().equals(noteGlobalId)) {
                        deletedClusterItem = clusterItem;
                        break;
                    }
                }
            }
            return true;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // Set on the main thread after the update, even when no cluster item matched.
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
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
        // isDeleted is kept but the matched item is dropped, so after a reattach
        // isNoteLocationDeleted can be true while getDeletedClusterItem is null; the fragment
        // checks both.
        deletedClusterItem = null;
    }
}
