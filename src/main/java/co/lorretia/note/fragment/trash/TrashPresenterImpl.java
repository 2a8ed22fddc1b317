/*
 * Presenter for the trash screen. It reads the folder being shown from the attached TrashView and
 * runs trash queries and changes through trashDao, folderObjDao and noteObjDao. Note lists come
 * from a lifecycle-bound observable and reach the view on the main thread. loadList keeps one such
 * subscription in loadListDisposable, replaces it on each call, and detachView disposes it.
 * Restore, erase and empty actions do their DAO work in a map step after
 * ObservableCompat.getAsync, then observe on the main thread to notify the view or reload the
 * list, always through ifViewAttachedWithLockCheck rather than a direct view call.
 */
package co.lorretia.note.fragment.trash;

import co.lorretia.note.adapter.beans.OrderedCollection;

import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.rx_observables.NotesListRxLifecycleObservable;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.view.fab.BasisChangedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrashPresenterImpl extends TrashPresenter {

    /**
     * Subscription of the newest list load, kept so that a later loadList or detachView can cancel
     * it before it delivers an outdated list.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Cancels any earlier load first, so two loads for different folders cannot both deliver
        // to the view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // With no view attached there is no folder id to load, so the call does nothing.
        final TrashView view = getViewOrNull();
        if (view != null) {
            final TrashPresenterImpl self = this;
            // The folder id is captured once here, so navigating afterwards does not change what
            // this load queries.
            final String folderId = view.getCurrentFolderId();
            NotesListRxLifecycleObservable rxLifecycleObservable = new NotesListRxLifecycleObservable(view) {
                @Override
                public String getFolderId() {
                    return folderId;
                }

                @Override
                public String getTagId() {
                    return null;
                }

                @Override
                public boolean onlyFavorites() {
                    return false;
                }
            };
            // The subscription is set up before load is called on the next line, so it is already
            // in place when loading starts. Each result is wrapped in an OrderedCollection, and
            // errors are only printed.
            loadListDisposable = LifecycleObservableCompat.create(rxLifecycleObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(notes -> self.ifViewAttachedWithLockCheck(view1 -> view1.onNotesLoaded(new OrderedCollection<>(notes, null))), Throwable::printStackTrace);
            rxLifecycleObservable.load();
        }
    }

    @Override
    boolean isTrashFolder() {
        TrashView view = getViewOrNull();
        if (view != null) {
            // With no view the answer is false, rather than a lookup of a null id.
            return trashDao.checkIfTrashFolder(view.getCurrentFolderId());
        }
        return false;
    }

    @Override
    void restoreFolderFromTrash() {
        final TrashPresenterImpl self = this;
        // The DAO write runs inside map, before observeOn, so it happens on whatever thread
        // getAsync emits on. Only the view callback is moved to the main thread. If the view is
        // gone when map runs, nothing is restored but the callback step still runs.
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    TrashView view = self.getViewOrNull();
                    if (view != null) {
                        trashDao.restoreFolderFromTrashI(view.getCurrentFolderId());
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    self.ifViewAttachedWithLockCheck(TrashView::onFolderRestoredFromTrash);
                });
    }

    @Override
    void restoreAllDataFromTrash() {
        final TrashPresenterImpl self = this;
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    // Restores everything without reading the current folder, so unlike
                    // restoreFolderFromTrash it does its work even with no view attached.
                    trashDao.restoreAllFromTrashI();
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    self.ifViewAttachedWithLockCheck(TrashView::onAllDataRestoredFromTrash);
                });
    }

    @Override
    void emptyTrash() {
        final TrashPresenterImpl self = this;
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    trashDao.emptyTrashI();
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    // After emptying, the list is reloaded rather than cleared, so the view shows
                    // whatever the DAO now returns.
                    self.ifViewAttachedWithLockCheck(view -> self.loadList());
                });
    }

    @Override
    void eraseNoteFromTrash(final String globalId) {
        final TrashPresenterImpl self = this;
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    trashDao.eraseNoteFromTrashI(globalId);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    // Reloading the list is the only view update here; onNoteEraseFromTrash of
                    // TrashView is not called.
                    self.ifViewAttachedWithLockCheck(view -> self.loadList());
                });
    }

    @Override
    void restoreNoteFromTrash(final String globalId) {
        final TrashPresenterImpl self = this;
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    trashDao.restoreNoteFromTrashI(globalId);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    // As with erasing, the restored note leaves the list only through the reload,
                    // and onNoteRestoredFromTrash is not called.
                    self.ifViewAttachedWithLockCheck(view -> self.loadList());
                });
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
        // With no view the folder id stays null, and null is passed on to the DAO.
        String folderId = null;
        TrashView view = getViewOrNull();
        if (view != null) {
            folderId = view.getCurrentFolderId();
        }
        return trashDao.getFolderPathInTrash(folderId);
    }

    @Override
    String getAvailableForRestoreFolderParentId() {
        String folderId = null;
        TrashView view = getViewOrNull();
        if (view != null) {
            folderId = view.getCurrentFolderId();
        }
        return trashDao.getAvailableForRestoreFolderParentId(folderId);
    }

    @Override
    boolean isAvailableDataForRestoreFromTrash() {
        // Restorable data means at least one subfolder or one note in the current folder. For
        // example, 0 subfolders and 2 notes gives true.
        String folderId = null;
        TrashView view = getViewOrNull();
        if (view != null) {
            folderId = view.getCurrentFolderId();
        }

        long folderCount = folderObjDao.getFolderSubfoldersCount(folderId);
        long noteCount = noteObjDao.getNotesCount(folderId);

        return folderCount > 0 || noteCount > 0;
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Disposing the pending load stops a list from arriving after the view has detached.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent basisChangedEvent) {
        // EventBus delivers this on the main thread, and it forwards the event's visibility flag
        // to the view.
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(basisChangedEvent.isVisible()));
    }

}
