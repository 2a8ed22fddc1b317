/*
 * Implements the folders presenter by delegating to the inherited DAO fields for folders, notes
 * and trash. Database writes run through ObservableCompat off the main thread, and results are
 * observed on the main thread. Results reach the view only through ifViewAttachedWithLockCheck, so
 * nothing is delivered after detach. Shared state is the search query and the current list
 * subscription: loadList reads the query at call time, searchQuery stores it before reloading, and
 * detachView disposes the subscription. EventBus handlers on the main thread forward sync,
 * selection, FAB and workspace events to the view, and finished syncs trigger a reload.
 */
package co.lorretia.note.fragment.folders;

import android.annotation.SuppressLint;
import android.graphics.Color;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.FoldersListRxLifecycleObservable;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent;
import co.lorretia.note.utils.sync.SyncManager;
import co.lorretia.note.view.fab.BasisChangedEvent;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoldersPresenterImpl extends FolderPresenter {

    /**
     * Holds the observable built by the most recent loadList call. It is replaced on every reload.
     */
    private FoldersListRxLifecycleObservable foldersLifecycleObs;

    //region subscriptions
    private Disposable loadListDisposable;
    //endregion
    private String searchQuery;

    @Override
    void makeSync() {
        // Switches the autosync setting on before starting this sync, so a manual sync also leaves
        // autosync enabled.
        AppConf.get().setAutosyncEnabled(true);
        SyncManager.sync();
    }

    @Override
    FolderObj getFolder(String globalId) {
        return folderObjDao.get(globalId);
    }

    @Override
    String getAvailableForRestoreFolderParentId(String globalId) {
        return trashDao.getAvailableForRestoreFolderParentId(globalId);
    }

    @Override
    boolean checkIfCanGetSharedLinkFolder(String globalId) {
        return folderObjDao.checkIfCanGetSharedLinkFolder(globalId);
    }

    @Override
    boolean isFolderShared(String globalId) {
        // An unknown id yields false rather than a null dereference.
        FolderObj folderObj = folderObjDao.get(globalId);
        if(folderObj != null){
            return folderObj.isShared();
        }
        return false;
    }

    @Override
    boolean checkIfMyNotesFolder(String globalId) {
       return folderObjDao.checkIfMyNotesFolder(globalId);
    }

    @Override
    boolean checkIfTrashFolder(String globalId) {
        return trashDao.checkIfTrashFolder(globalId);
    }

    @Override
    boolean checkIfFolderInTrashOrRemove(String globalId) {
        return trashDao.checkIfFolderInTrash(globalId);
    }


    @Override
    void loadList() {
        // Disposes the previous stream first so that only one subscription pushes onFoldersLoaded
        // at a time.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        final FoldersView view = getViewOrNull();
        // With no view attached nothing is loaded, and the old subscription stays disposed.
        if (view != null) {
            // The query is captured at this moment, so later searchQuery changes have no effect
            // until loadList runs again.
            final String query = getSearchQuery();
            foldersLifecycleObs = new FoldersListRxLifecycleObservable(view) {
                @Override
                public String getSearchQuery() {
                    return query;
                }
            };
            loadListDisposable = LifecycleObservableCompat.create(foldersLifecycleObs)
                    .subscribe(folderObjs ->
                            ifViewAttachedWithLockCheck(view1 -> view1.onFoldersLoaded(folderObjs)));
        }
    }

    @Override
    @SuppressLint("CheckResult")
    void createNewNoteInFolder(final String folderId) {
        ObservableCompat.getAsync()
                .map(i -> {
                    // Creation, marking as temp and the follow-up update all run inside map on the
                    // async thread. Only the resulting global id goes to the view on the main
                    // thread.
                    NoteObj n = noteObjDao.createTempTextNote(folderId, null);

                    n.realmSet$isTemp(true);
                    noteObjDao.updateNoteCreatedOnFoldersI(n);

                    return n;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> ifViewAttachedWithLockCheck(view -> view.onNewNoteCreated(noteObj.realmGet$globalId())));
    }

    @Override
    void moveToTrashMyNotesFolderData() {
        ObservableCompat.runAsync(() -> trashDao.moveMyNotesFolderDataToTrashI());
    }

    @Override
    void restoreMyNotesDataFromTrash(long dateInSecForRestoreFrom) {
        ObservableCompat.runAsync(() -> trashDao.restoreMyNotesFolderDataFromTrashI(dateInSecForRestoreFrom));
    }

    @Override
    void createNewRootFolder(String name) {
        // The folder object is built synchronously so its global id can be reported to the view at
        // once. The persisting call below runs afterwards off the main thread, so the view hears
        // of the folder before that write finishes. "root" is the parent id used for top-level
        // folders.
        FolderObj folder = folderObjDao.create(name, "root");
        ifViewAttachedWithLockCheck(view -> view.onRootFolderCreated(folder.realmGet$globalId()));

        ObservableCompat.runAsync(() -> folderObjDao.createFolderFromFoldersI(folder));
    }

    @Override
    void createNewSubfolder(String name, String globalId) {
        // Follows the same order as createNewRootFolder, with the given globalId passed as the
        // parent.
        FolderObj folder = folderObjDao.create(name, globalId);
        ifViewAttachedWithLockCheck(view -> view.onSubfolderCreated(folder.realmGet$globalId()));

        ObservableCompat.runAsync(() -> folderObjDao.createFolderFromFoldersI(folder));
    }

    @Override
    @SuppressLint("CheckResult")
    void renameFolder(final String globalId, final String newName) {
        ObservableCompat.getAsync()
                .map(i -> {
                    // The true value only carries completion to the main-thread subscriber that
                    // notifies the view.
                    folderObjDao.renameFolderFromFoldersI(globalId, newName);
                    return true;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> view.onAfterRenameFolder(globalId)));

    }

    @Override
    void moveFolderToTrash(String globalId) {
        ObservableCompat.runAsync(() -> trashDao.moveFolderToTrashI(globalId));
    }

    @Override
    void restoreFolderFromTrash(String globalId) {
        ObservableCompat.runAsync(() -> trashDao.restoreFolderFromTrashI(globalId));

    }

    @Override
    void eraseFolderFromTrash(String globalId) {
        ObservableCompat.runAsync(() -> trashDao.eraseFolderFromTrashI(globalId));
    }

    @Override
    @SuppressLint("CheckResult")
    void shareFolder(String globalId) {
        // The shared link is delivered 10 ms later via HandlerUtils, and errors are printed.
        folderObjDao.shareFolder(globalId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> HandlerUtils.postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onGetSharedLink(url)), 10),
                        Throwable::printStackTrace);
    }

    @Override
    void unShareFolder(String globalId) {
        // The emitted folder id, not the globalId argument, is what the view receives.
        folderObjDao.unShareFolder(globalId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folderID -> HandlerUtils.postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onRemoveSharedLink(folderID)), 10));
    }

    @Override
    void changeFoldersSort(int sortType) {
        // Choosing the sort that is already set does nothing, and no view callback fires.
        if(SortTypeUtil.getFolderSort() != sortType){
            SortTypeUtil.setFolderSort(sortType);

            HandlerUtils.postDelayed(() -> ifViewAttachedWithLockCheck(FoldersView::onFoldersSortChanged), 10);
        }
    }

    @Override
    void changeNotesSortByColor(String sortColor) {
        // Falls back to 0 when parsing fails. For example, null becomes "#null" and throws.
        // "FF0000" becomes "#FF0000", which parses to 0xFFFF0000.
        int color = 0;
        try {
            color = Color.parseColor("#" + sortColor);
        } catch (Exception ignored) {
        }

        // 10 is the sort-by-color type
        SortTypeUtil.setFolderSort(SortTypeUtil.SORT_BY_COLOR);
        // Unlike changeFoldersSort, this always writes both settings and notifies the view, even
        // if they are unchanged.
        SortTypeUtil.setFolderSortColor(color);

        HandlerUtils.postDelayed(() -> ifViewAttachedWithLockCheck(FoldersView::onFoldersSortChanged), 10);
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
    void searchQuery(String text) {
        // The query must be stored before loadList, because loadList reads it through
        // getSearchQuery.
        this.searchQuery = text;
        loadList();
    }

    @Override
    boolean isNeedToShowCreateSubfolderTooltip() {
        return AppConf.get().isNeedToShowCreateSubfolderTooltip();
    }

    @Override
    void invertNeedToShowCreateSubfolderTooltip() {
        AppConf appConf = AppConf.get();
        // Writes the opposite of the current flag, so two calls restore the original value.
        boolean isNeed = appConf.isNeedToShowCreateSubfolderTooltip();
        appConf.setShowedCreateSubfolderTooltip(!isNeed);
    }

    @Override
    void updateFolderColor(String globalId, String selectedColor) {
        // The empty subscribe discards the result. The chain only moves the colour update off the
        // main thread.
        ObservableCompat.getAsync().map(i -> {
            folderObjDao.updateFolderColorI(globalId, selectedColor);
            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    @Override
    public void detachView() {
        // Disposing after the base detach stops the list stream from delivering to a view that is
        // no longer attached.
        super.detachView();
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    void createFolderShortcut(String folderGlobalId) {
        folderObjDao.createFolderShortcut(folderGlobalId);
    }

    @Override
    @SuppressLint("CheckResult")
    void prepareForTransferring(String folderGlobalId, TransferType transferType, TransferMode transferMode) {
        // The encrypted-notes query runs inside flatMap, so it executes on getAsync's thread
        // rather than the caller's.
        ObservableCompat.getAsync()
                .flatMap(aBoolean -> Observable.just(DaoProvider.getNoteObjDao().getFolderEncryptedNotes(folderGlobalId, true)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objs -> ifViewAttachedWithLockCheck(view -> view.onPrepareForTransfer(objs, transferType, transferMode, folderGlobalId)),
                        Throwable::printStackTrace);
    }

    @Override
    int getTransferFolderStatus(FolderObj folder) {
        // Any exception, such as a null current workspace, falls through to return 0.
        try {
            if (!ConnectionChecker.hasInternet())
                return 0;
            List<IWorkSpace> workSpaces = DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().getUniqueUserName());
            // Fewer than two workspaces for the user gives 0 before edit rights are counted.
            if (workSpaces.size() < 2)
                return 0;
            int availableWorkSpaces = 0;
            for (IWorkSpace workSpace : workSpaces) {
                if (workSpace.canEdit())
                    availableWorkSpaces++;
            }
            IWorkSpace currentWorkSpace = DaoProvider.getWorkSpaceDao().getCurrent();
            // Example: with three workspaces, two of them editable, and the current one the user's
            // own, folder "default" gives 1 and any other folder gives 2. If the current workspace
            // is not the user's own and at least one workspace is editable, the result is 1.
            if (currentWorkSpace.isUserWorkSpace() && availableWorkSpaces > 1) {
                if ("default".equals(folder.realmGet$globalId()))
                    return 1;
                else
                    return 2;
            } else if (!currentWorkSpace.isUserWorkSpace() && availableWorkSpaces > 0) {
                return 1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncStatusChangedEvent event) {
        // Both start statuses show progress. Both finish statuses also reload the list so it
        // reflects synced data. FAILED only ends the progress indicator, and any other status is
        // ignored.
        ifViewAttachedWithLockCheck(view -> {
            switch (event.getStatus()) {
                case FULL_START:
                    view.onSyncStarted();
                    break;
                case HEADER_START:
                    view.onSyncStarted();
                    break;
                case FULL_FINISH:
                    view.onSyncFinished();
                    loadList();
                    break;
                case HEADER_FINISH:
                    view.onSyncFinished();
                    loadList();
                    break;
                case FAILED:
                    view.onSyncFinished();
                    break;
                default:
                    break;
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectionChangedEvent event) {
        // Only folder selections are forwarded. Other selection types are ignored.
        if (event.getType() == SelectionChangedEvent.TYPE.FOLDER) {
            ifViewAttachedWithLockCheck(view -> view.onCurrentFolderChanged(event.getGlobalId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        // Passes the event's visibility flag straight to the view.
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkSpaceChangeEvent event) {
        // A workspace switch only notifies the view. Reloading the list is left to the view.
        ifViewAttachedWithLockCheck(FoldersView::onChangeWorkSpace);
    }

}
