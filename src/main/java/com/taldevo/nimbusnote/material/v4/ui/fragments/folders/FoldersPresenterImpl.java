/*
 * Carries out the folders panel's requests through the inherited folder, note and trash DAO fields
 * and reports results to FoldersView. Database writes run through ObservableCompat. Where the view
 * needs an answer, the result is switched to the Android main thread before the view is called
 * back. The live folder list is a single subscription held in loadListDisposable; it is rebuilt by
 * loadList and searchQuery and disposed in detachView. Folder selection and basis visibility
 * arrive as EventBus events on the main thread and are forwarded to the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.folders;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import com.getbase.floatingactionbutton.BasisChangedEvent;
import com.getbase.floatingactionbutton.CollapseFabMenuEvent;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.FoldersListRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SortTypeUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class FoldersPresenterImpl extends FolderPresenter {
    /**
     * Holds the one active folder-list subscription; loadList and detachView dispose it so an old
     * query never keeps delivering lists.
     */
    private Disposable loadListDisposable;
    private FoldersListRxLifecycleObservable foldersLifecycleObs;

    /**
     * Null until searchQuery is first called; loadList passes whatever value is here to the list
     * observable.
     */
    private String searchQuery;

    @Override
    FolderObj getFolder(String globalId) {
        return folderObjDao.get(globalId);
    }

    @Override
    String getAvailableForRestoreFolderParentId(String globatId) {
        return trashDao.getAvailableForRestoreFolderParentId(globatId);
    }

    @Override
    boolean checkIfCanGetSharedLinkFolder(String globatId) {
        return folderObjDao.checkIfCanGetSharedLinkFolder(globatId);
    }

    @Override
    boolean checkIfMyNotesFolder(String globatId) {
        return folderObjDao.checkIfMyNotesFolder(globatId);
    }

    @Override
    boolean checkIfTrashFolder(String globatId) {
        return trashDao.checkIfTrashFolder(globatId);
    }

    @Override
    boolean checkIfFolderInTrashOrRemove(String globatId) {
        return trashDao.checkIfFolderInTrash(globatId);
    }

    @Override
    void loadList() {
        // Drops the previous stream first, so a new query (for example after a search) replaces
        // the old one instead of running beside it.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        final FoldersView view = getViewOrNull();
        // With no attached view nothing is subscribed, and the old stream stays disposed.
        if (view != null) {
            foldersLifecycleObs = new FoldersListRxLifecycleObservable(view, getSearchQuery());
            loadListDisposable =
                    LifecycleObservableCompat.create(foldersLifecycleObs)
                            .subscribe(folderObjs ->
                                    ifViewAttachedWithLockCheck(view1 -> view1.onFoldersLoaded(folderObjs)));
        }
    }

    @Override
    void createNewNoteInFolder(final String folderId) {
        // The note is built inside map so the DAO work runs on ObservableCompat's stream; only the
        // final view callback is moved to the main thread.
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    NoteObj noteObj = noteObjDao.createTempTextNote(folderId, null);
                    // The new note is flagged temporary before it is saved, so the saved record
                    // already carries the flag.
                    noteObj.realmSet$isTemp(true);
                    noteObjDao.updateNoteCreatedOnFoldersI(noteObj);
                    return noteObj;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> ifViewAttachedWithLockCheck(view -> view.onNewNoteCreated(noteObj.realmGet$globalId())));
    }

    @Override
    void moveToTrashMyNotesFolderData() {
        ObservableCompat.runAsync(() -> trashDao.moveMyNotesFolderDataToTrashI());
    }

    @Override
    void restoreMyNotesDataFromTrash(final long dateInSecForRestoreFrom) {
        ObservableCompat.runAsync(() -> trashDao.restoreMyNotesFolderDataFromTrashI(dateInSecForRestoreFrom));
    }

    @Override
    void createNewRootFolder(String title) {
        // The folder object is created on the calling thread with parent "root". Its global id is
        // therefore known, and passed to the view, before the asynchronous save runs.
        FolderObj folderObj = folderObjDao.create(title, "root");
        ifViewAttachedWithLockCheck(view -> view.onRootFolderCreated(folderObj.realmGet$globalId()));
        ObservableCompat.runAsync(() -> folderObjDao.createFolderFromFoldersI(folderObj));
    }

    @Override
    void createNewSubfolder(String title, String parentId) {
        // Same order as createNewRootFolder, but the parent is the given folder id.
        FolderObj folderObj = folderObjDao.create(title, parentId);
        ifViewAttachedWithLockCheck(view -> view.onSubfolderCreated(folderObj.realmGet$globalId()));
        ObservableCompat.runAsync(() -> folderObjDao.createFolderFromFoldersI(folderObj));
    }

    @Override
    void renameFolder(final String globalId, final String newTitle) {
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    folderObjDao.renameFolderFromFoldersI(globalId, newTitle);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> ifViewAttachedWithLockCheck(view -> view.onAfterRenameFolder(globalId)));
    }

    @Override
    void moveFolderToTrash(final String globalId) {
        ObservableCompat.runAsync(() -> trashDao.moveFolderToTrashI(globalId));
    }

    @Override
    void restoreFolderFromTrash(final String globalId) {
        ObservableCompat.runAsync(() -> trashDao.restoreFolderFromTrashI(globalId));
    }

    @Override
    void eraseFolderFromTrash(final String globalId) {
        ObservableCompat.runAsync(() -> trashDao.eraseFolderFromTrashI(globalId));
    }

    @Override
    void shareFolder(final String globalId) {
        // sharedFolder yields the link URL; the view is told about it 10 ms after it arrives on
        // the main thread.
        folderObjDao.sharedFolder(globalId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> HandlerUtils.postDelayed(() -> ifViewAttachedWithLockCheck(view -> view.onGetFolderSharedLink(url)), 10));

    }

    @Override
    void changeFoldersSort(int sortType) {
        // Choosing the sort that is already stored does nothing, so the view is not told to
        // re-sort for no change.
        if (SortTypeUtil.getFolderSort() != sortType) {
            SortTypeUtil.setFolderSort(sortType);
            HandlerUtils.postDelayed(() -> ifViewAttachedWithLockCheck(FoldersView::onFoldersSortChanged), 10);
        }
    }

    @Override
    void restoreAllFromTrash() {
        ObservableCompat.runAsync(() -> trashDao.restoreAllFromTrashI());
    }

    @Override
    void emptyTrash() {
        ObservableCompat.runAsync(() -> trashDao.emptyTrashI());
    }


    @Override
    public void invertBasis() {
        // Only posts CollapseFabMenuEvent on the Bus; no presenter state changes.
        Bus.post(new CollapseFabMenuEvent());
    }

    @Override
    NoteObj getNote(String globalId) {
        return noteObjDao.get(globalId);
    }

    @Override
    String getSearchQuery() {
        return searchQuery;
    }

    @Override
    void searchQuery(String query) {
        // The query is stored before loadList runs, because loadList reads it through
        // getSearchQuery.
        this.searchQuery = query;
        loadList();
    }

    @Override
    boolean isNeedToShowCreateSubfolderTooltip() {
        return AppConf.get().isNeedToShowCreateSubfolderTooltip();
    }

    @Override
    void invertNeedToShowCreateSubfolderTooltip() {
        AppConf appConf = AppConf.get();
        // Writes the negation of the current value to the setter, so each call flips the stored
        // flag.
        boolean isNeedToShow = appConf.isNeedToShowCreateSubfolderTooltip();
        appConf.setShowedCreateSubfolderTooltip(!isNeedToShow);
    }

    @Override
    void updateFolderColor(String globalId, String colorHex) {
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    // Runs the colour write on ObservableCompat's stream; no view callback
                    // follows.
                    folderObjDao.updateFolderColorI(globalId, colorHex);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Runs after the base detach so that the list stream stops along with the view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectionChangedEvent event) {
        // Selection events of any other type are ignored.
        if (event.getType() == SelectionChangedEvent.TYPE.FOLDER) {
            ifViewAttachedWithLockCheck(view -> view.onCurrentFolderChanged(event.getGlobalId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
    }
}
