/*
 * Presenter for the trash screen. It reads the current folder id from the attached view and passes
 * it to the trash, folder and note DAOs. loadList subscribes to a notes observable for that folder
 * and hands each result to the view on the main thread. The single loadListDisposable is disposed
 * before each reload and on detachView, so at most one load started here is live. Restore, empty
 * and erase actions run their DAO call inside the map step of the observable from
 * ObservableCompat.getAsync, then on the main thread either notify the view or call loadList
 * again. The remaining getters query the DAOs directly on the caller's thread.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.trash;

import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import com.getbase.floatingactionbutton.BasisChangedEvent;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.NotesListRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrashPresenterImpl extends TrashPresenter {


    /**
     * Handle of the latest list load, kept so that a new load or detachView can cancel it.
     */
    private Disposable loadListDisposable;


    @Override
    void loadList() {
        // Cancel the previous load first, so an older subscription can't deliver notes after a
        // newer one starts.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        TrashView view = getViewOrNull();

        // With no view attached nothing is loaded, and loadListDisposable keeps its previous
        // value.
        if (view != null) {

            // Results are moved to the main thread and reach the view only if it is still
            // attached. Errors are only printed, so a failed load leaves the shown list unchanged.
            loadListDisposable = LifecycleObservableCompat.create(
                    new NotesListRxLifecycleObservable(
                            view,
                            view.getCurrentFolderId(),
                            null,
                            false
                    ))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            notes -> ifViewAttachedWithLockCheck(
                                    nView -> nView.onNotesLoaded(notes)),
                            Throwable::printStackTrace
                    );
        }
    }

    @Override
    boolean isTrashFolder() {
        TrashView view = getViewOrNull();

        boolean isTrash = false;
        // Without a view, false is returned and the DAO is not queried.
        if (view != null) {
            isTrash = trashDao.checkIfTrashFolder(view.getCurrentFolderId());
        }

        return isTrash;

    }

    @Override
    void restoreFolderFromTrash() {
        // The view is looked up inside map, when the chain runs. If the view has detached by then,
        // the folder restore is skipped but true is still emitted, and ifViewAttachedWithLockCheck
        // decides whether the view is notified.
        ObservableCompat.<Boolean>getAsync()
                .map(o -> {
                    TrashView view = getViewOrNull();

                    if (view != null) {
                        trashDao.restoreFolderFromTrashI(view.getCurrentFolderId());
                    }
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ifViewAttachedWithLockCheck(TrashView::onFolderRestoredFromTrash));
    }

    @Override
    void restoreAllDataFromTrash() {

            ObservableCompat.<Boolean>getAsync()
                    .map(o -> {

                        // The restore takes no folder id, so it does not depend on the view being
                        // attached.
                        trashDao.restoreAllFromTrashI();
                        return true;
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> ifViewAttachedWithLockCheck(TrashView::onAllDataRestoredFromTrash));
    }


    @Override
    void emptyTrash() {

        // After emptying, the list is refreshed by calling loadList rather than through a
        // dedicated view callback. loadList reads the folder id from the view again.
        ObservableCompat.<Boolean>getAsync()
                .map(o -> {

                    trashDao.emptyTrashI();
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    void eraseNoteFromTrash(String globalId) {

        ObservableCompat.<Boolean>getAsync()
                .map(o -> {

                    // Erasing is followed by a reload, so the erased note disappears from the
                    // shown list.
                    trashDao.eraseNoteFromTrashI(globalId);
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    void restoreNoteFromTrash(String globalId) {

        ObservableCompat.<Boolean>getAsync()
                .map(o -> {

                    trashDao.restoreNoteFromTrashI(globalId);
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    FolderObj getFolder(String parentId) {
        return folderObjDao.get(parentId);
    }

    @Override
    NoteObj getNote(String globalId) {
        return noteObjDao.get(globalId);
    }

    @Override
    String getAvailableForRestoreNoteParentId(String globalId) {
        return trashDao.getAvailableForRestoreNoteParentId(globalId);
    }

    @Override
    String getCurrentFolderFullPathInTrash() {
        TrashView view = getViewOrNull();
        // folderId stays null when no view is attached, and null is passed on to the DAO as it is.
        String folderId = null;
        if (view != null) {
            folderId = view.getCurrentFolderId();
        }
        return trashDao.getFolderPathInTrash(folderId);
    }

    @Override
    String getAvailableForRestoreFolderParentId() {
        TrashView view = getViewOrNull();
        // As in the path lookup, a detached view means the DAO receives a null folder id.
        String folderId = null;
        if (view != null) {
            folderId = view.getCurrentFolderId();
        }
        return trashDao.getAvailableForRestoreFolderParentId(folderId);
    }

    @Override
    boolean isAvailableDataForRestoreFromTrash() {

        TrashView view = getViewOrNull();

        String folderId = null;
        if (view != null) {
            folderId = view.getCurrentFolderId();
        }
        // Restorable data exists if there is at least one subfolder or one note counted by
        // getFolderNotTempNotesCount. For example, 0 subfolders and 2 notes gives true, while 0
        // and 0 gives false.
        long subfoldersCount = folderObjDao.getFolderSubfoldersCount(folderId);
        long notesCount = noteObjDao.getFolderNotTempNotesCount(folderId);
        return subfoldersCount > 0 || notesCount > 0;
    }


    @Override
    public void detachView() {
        // The base detach runs first, then any pending load is disposed so it stops delivering
        // notes.
        super.detachView();
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }

    /**
     * EventBus calls this on the main thread, and the visibility change is forwarded only while a
     * view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {

        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));

    }


}
