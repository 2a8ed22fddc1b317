/*
 * Presents the notes list screen. It reads the current folder, tag and favorites tab from the
 * attached view, loads notes and toolbar data through lifecycle-bound observables, and hands the
 * results back on the main thread. Note creation, sorting, view mode, sharing, trash, reminders
 * and favorites are passed to the inherited DAOs or to app settings, and every view callback goes
 * through ifViewAttachedWithLockCheck. Two disposables keep at most one live notes load and one
 * toolbar load: a new load or detachView disposes the previous one. Event-bus handlers run on the
 * main thread and pass sync, drawer, selection, tutorial and workspace events to the view, in some
 * cases reloading the list.
 */
package co.lorretia.nimbusnote.fragment.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.nimbusnote.crypt.NoteCryptQuickAccess;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.utils.FabricErrors;
import co.lorretia.note.app.App;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.FoldersListExpandedRxLifecycleObservable;
import co.lorretia.note.db.rx_observables.NotesListRxLifecycleObservable;
import co.lorretia.note.db.rx_observables.ToolBarTagsListRxLifecyclerObservable;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.NotesListViewMode;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.event_bus.NoteParentChangedEvent;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import co.lorretia.note.utils.event_bus.TutorialStateEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceRefreshEvent;
import co.lorretia.note.utils.sync.SyncManager;
import co.lorretia.note.view.fab.BasisChangedEvent;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotesPresenterImpl extends NotesPresenter {

    /**
     * Subscription of the most recent notes load; loadList and detachView dispose it so results
     * from an older selection cannot reach the view.
     */
    private Disposable loadListDisposable;
    /**
     * Subscription of the most recent toolbar load, either folders or tags, replaced the same way
     * as loadListDisposable.
     */
    private Disposable loadToolbarListDisposable;
    /**
     * Set by TutorialStateEvent and read by the view through isEmptyHolderStateToShowIsLock; it
     * starts unlocked.
     */
    private boolean isEmptyHolderLock = false;

    @Override
    void loadList() {

        // Without a view there is no folder, tag or tab to load for, so nothing happens.
        NotesView view = getViewOrNull();
        if (view == null){
            return;
        }
        boolean onlyFavorite = false;

        // Only the favorites tab narrows the query; every other tab mode loads all notes of the
        // folder or tag.
        if (view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES) {
            onlyFavorite = true;
        }

        // While the view blocks updates, a load is skipped unless the view asks for preloaded
        // content; the same test is repeated when results arrive.
        if (view.isUiBlockedForUpdates() && !view.isPreloadContent()) {
            return;
        }

        // Only one notes load may be live, so an unfinished earlier load is cancelled before a new
        // one starts.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        view = getViewOrNull();

        if (view != null) {
            String curFolderId = null;
            String curTagId = null;

            // If reading the selection throws, the error is logged and the ids stay null, so the
            // load still runs with no folder or tag filter.
            try {
                curFolderId = view.getCurrentFolderId();
                curTagId = view.getCurrentTagId();
            } catch (Exception e) {
                FabricErrors.logError(e, NotesPresenterImpl.class.getSimpleName());
                e.printStackTrace();
            }

            // Copied into final locals so the anonymous observable can capture them; this also
            // freezes the selection as it was when the call was made.
            final String folderId = curFolderId;
            final String tagId = curTagId;
            final boolean favorites = onlyFavorite;
            NotesListRxLifecycleObservable observable = new NotesListRxLifecycleObservable(view) {
                @Override
                public String getFolderId() {
                    return folderId;
                }

                @Override
                public String getTagId() {
                    return tagId;
                }

                @Override
                public boolean onlyFavorites() {
                    return favorites;
                }
            };


            // Results are moved to the main thread, then checked again against the view's update
            // block, because the block can change while the query runs in the background.
            loadListDisposable = LifecycleObservableCompat.create(observable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(notes ->
                            ifViewAttachedWithLockCheck(attachedView -> {
                                try {
                                    if (!attachedView.isUiBlockedForUpdates() || attachedView.isPreloadContent()){
                                        // The notes are wrapped in an OrderedCollection whose
                                        // second argument is null.
                                        attachedView.onNotesLoaded(new OrderedCollection<>(notes, null));
                                    }
                                } catch (Exception e) {
                                    FabricErrors.logError(e, NotesPresenterImpl.class.getSimpleName());
                                    e.printStackTrace();
                                }
                            }), Throwable::printStackTrace);
            // load() is called only after the subscription is stored, so the subscriber is
            // attached before loading begins.
            observable.load();
        }
    }

    @Override
    NoteObj getNote(String globalId) {
        return noteObjDao.get(globalId);
    }

    @Override
    void loadToolbarList() {
        // Disposed before the view check, so a pending toolbar load is cancelled even when no view
        // is attached any more.
        if (loadToolbarListDisposable != null && !loadToolbarListDisposable.isDisposed()){
            loadToolbarListDisposable.dispose();
        }

        NotesView view = getViewOrNull();
        if (view == null) {
            return;
        }

        // An empty or null tag id means a folder is selected, so the toolbar shows the expanded
        // folder list. Otherwise it shows the tag list.
        if (StringUtils.isEmpty(view.getCurrentTagId())) {
            FoldersListExpandedRxLifecycleObservable observable =
                    new FoldersListExpandedRxLifecycleObservable(view);

            // The folder variant uses createAsync while the tag variant uses create; neither
            // result is moved to the main thread here with observeOn.
            loadToolbarListDisposable = LifecycleObservableCompat.createAsync(observable)
                    .subscribe(dataInFolders -> ifViewAttachedWithLockCheck(attachedView -> {
                        attachedView.onToolbarFoldersLoaded(dataInFolders);
                    }));
        } else {
            ToolBarTagsListRxLifecyclerObservable observable =
                    new ToolBarTagsListRxLifecyclerObservable(view);

            loadToolbarListDisposable = LifecycleObservableCompat.create(observable)
                    .subscribe(dataInFolders -> ifViewAttachedWithLockCheck(attachedView -> {
                        attachedView.onToolbarTagsLoaded(dataInFolders);
                    }));
        }

    }

    @Override
    @SuppressLint("CheckResult")
    void createTextNote() {
        // The map step builds the temporary note with the current folder, tag and favorites state;
        // the view gets its global id on the main thread about 100 ms later.
        ObservableCompat.getAsync()
                .map(aLong -> {
                    NotesView view = getViewOrNull();
                    String folder = null;
                    String tag = null;
                    // Defaults are used when no view is attached: no folder, no tag, and not a
                    // favorite.
                    int fav = 0;
                    if (view != null){
                        folder = view.getCurrentFolderId();
                        tag = view.getCurrentTagId();
                        // A note created from the favorites tab is marked favorite (1), so it
                        // appears in the list it was created from.
                        fav = view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES ? 1 : 0;
                    }
                    NoteObj n = noteObjDao.createTempTextNote(folder, tag);
                    n.realmSet$favorite(fav);
                    // The favorite flag is set after createTempTextNote returns, so the note is
                    // saved again to store that flag.
                    noteObjDao.updateNoteFromNotesListI(n);
                    return n;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> new Handler().postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onTempTextNoteCreated(noteObj.realmGet$globalId())), 100));
    }

    @Override
    @SuppressLint("CheckResult")
    void createTextNoteBySwipe() {
        // The same as createTextNote, except that timeout makes the stream fail if getAsync emits
        // nothing within 10 ms; that error reaches the printStackTrace handler and no note is
        // created.
        ObservableCompat.getAsync()
                .timeout(10, TimeUnit.MILLISECONDS)
                .map(aLong -> {
                    NotesView view = getViewOrNull();
                    String folder = null;
                    String tag = null;
                    int fav = 0;
                    if (view != null){
                        folder = view.getCurrentFolderId();
                        tag = view.getCurrentTagId();
                        fav = view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES ? 1 : 0;
                    }
                    NoteObj n = noteObjDao.createTempTextNote(folder, tag);
                    n.realmSet$favorite(fav);
                    noteObjDao.updateNoteFromNotesListI(n);
                    return n;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> HandlerUtils.postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onTempTextNoteCreatedBySwipe(noteObj.realmGet$globalId())), 100),
                        Throwable::printStackTrace);
    }

    @Override
    @SuppressLint("CheckResult")
    void createPhotoNote() {
        // Same flow as createTextNote, but it creates a temporary photo note and reports it
        // through onTempPhotoNoteCreated.
        ObservableCompat.getAsync()
                .map(aLong -> {
                    NotesView view = getViewOrNull();
                    String folder = null;
                    String tag = null;
                    int fav = 0;
                    if (view != null){
                        folder = view.getCurrentFolderId();
                        tag = view.getCurrentTagId();
                        fav = view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES ? 1 : 0;
                    }
                    NoteObj n = noteObjDao.createTempPhotoNote(folder, tag);
                    n.realmSet$favorite(fav);
                    noteObjDao.updateNoteFromNotesListI(n);
                    return n;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> new Handler().postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onTempPhotoNoteCreated(noteObj.realmGet$globalId())), 100));
    }

    @Override
    @SuppressLint("CheckResult")
    void createTodoNote() {
        // Same flow as createTextNote, but it creates a temporary to-do note and reports it
        // through onTempTodoNoteCreated.
        ObservableCompat.getAsync()
                .map(aLong -> {
                    NotesView view = getViewOrNull();
                    String folder = null;
                    String tag = null;
                    int fav = 0;
                    if (view != null){
                        folder = view.getCurrentFolderId();
                        tag = view.getCurrentTagId();
                        fav = view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES ? 1 : 0;
                    }
                    NoteObj n = noteObjDao.createTempTodoNote(folder, tag);
                    n.realmSet$favorite(fav);
                    noteObjDao.updateNoteFromNotesListI(n);
                    return n;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> new Handler().postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onTempTodoNoteCreated(noteObj.realmGet$globalId())), 100));
    }

    @Override
    @SuppressLint("CheckResult")
    void createAudioNote() {
        // Same flow as createTextNote, but it creates a temporary audio note and reports it
        // through onTempAudioNoteCreated.
        ObservableCompat.getAsync()
                .map(aLong -> {
                    NotesView view = getViewOrNull();
                    String folder = null;
                    String tag = null;
                    int fav = 0;
                    if (view != null){
                        folder = view.getCurrentFolderId();
                        tag = view.getCurrentTagId();
                        fav = view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES ? 1 : 0;
                    }
                    NoteObj n = noteObjDao.createTempAudioNote(folder, tag);
                    n.realmSet$favorite(fav);
                    noteObjDao.updateNoteFromNotesListI(n);
                    return n;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> new Handler().postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onTempAudioNoteCreated(noteObj.realmGet$globalId())), 100));
    }

    @Override
    @SuppressLint("CheckResult")
    void createVideoNote() {
        // Same flow as createTextNote, but it creates a temporary video note and reports it
        // through onTempVideoNoteCreated.
        ObservableCompat.getAsync()
                .map(aLong -> {
                    NotesView view = getViewOrNull();
                    String folder = null;
                    String tag = null;
                    int fav = 0;
                    if (view != null){
                        folder = view.getCurrentFolderId();
                        tag = view.getCurrentTagId();
                        fav = view.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES ? 1 : 0;
                    }
                    NoteObj n = noteObjDao.createTempVideoNote(folder, tag);
                    n.realmSet$favorite(fav);
                    noteObjDao.updateNoteFromNotesListI(n);
                    return n;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteObj -> new Handler().postDelayed(() ->
                        ifViewAttachedWithLockCheck(view -> view.onTempVideoNoteCreated(noteObj.realmGet$globalId())), 100));
    }


    @Override
    void changeNotesSort(int sortType) {
        // The view is told only when the sort really changes; choosing the current sort again does
        // nothing.
        if (SortTypeUtil.getNoteSort() != sortType) {
            SortTypeUtil.setNoteSort(sortType);
            ifViewAttachedWithLockCheck(NotesView::onNotesSortChanged);
        }
    }

    @Override
    void changeNotesSortByColor(String color) {
        // The color arrives as hex without the leading '#'. For example "FF0000" becomes "#FF0000"
        // and parses to opaque red.
        int intColor = 0;
        try {
            intColor = Color.parseColor("#" + color);
        } catch (Exception e) {
            // an unparsable color falls back to 0
        }

        // Sort-by-color is always stored, and the view is always told, even when the color is
        // unchanged or could not be parsed.
        SortTypeUtil.setNoteSort(SortTypeUtil.SORT_BY_COLOR);
        SortTypeUtil.setNoteSortColor(intColor);

        ifViewAttachedWithLockCheck(NotesView::onNotesSortChanged);
    }

    @Override
    void changeNotesViewMode(int viewMode) {
        // As with sorting, the view mode is stored and announced only when it differs from the
        // stored mode.
        if (NotesListViewMode.getNotesListMode() != viewMode) {
            NotesListViewMode.setNotesListMode(viewMode);
            ifViewAttachedWithLockCheck(NotesView::onNotesViewModeChanged);
        }

    }

    @Override
    boolean isSyncRunning() {
        // Any sync type other than NONE counts as running, so header syncs and full syncs both
        // count.
        return App.getRunningSyncType() != App.SYNC_TYPES.NONE;
    }

    @Override
    void autoSync() {
        // Automatic sync is started only when the setting that disables it after a backup is off.
        if (!AppConf.get().isAutosyncDisabledAfterBackup()) {
            SyncManager.autoSync();
        }
    }

    @Override
    void makeSync() {
        // A manual sync turns autosync back on before starting.
        AppConf.get().setAutosyncEnabled(true);
        SyncManager.sync();
    }

    @Override
    ReminderObj getNoteReminder(String noteId) {
        return reminderObjDao.get(noteId);
    }

    @Override
    @Deprecated
    void checkIfNoteCanEdit(String itemGlobalId, Callback callback) {
        // Deprecated: it no longer checks anything and calls the success callback straight away.
        callback.onSucessfull();
    }

    @Override
    void changeNoteFolder(String itemId, String selectedFolderId) {
        noteObjDao.changeNoteFolderFromNotesI(itemId, selectedFolderId);
    }

    @Override
    List<FolderObj> getRootFolders() {
        return folderObjDao.getRootFolders();
    }

    @Override
    void createShortcut(Activity context, String noteGlobalId) {
        noteObjDao.createNoteShortcut(context, noteGlobalId);
    }

    @Override
    void moveNoteToTrash(String noteGlobalId) {
        trashDao.moveNoteToTrashI(noteGlobalId);
    }

    @Override
    void restoreNoteFromTrash(String noteId) {
        trashDao.restoreNoteFromTrashI(noteId);
    }

    @Override
    boolean checkIfCanGetSharedLinkNote(String noteGlobalId) {
        return noteObjDao.checkIfCanGetSharedLinkNote(noteGlobalId);
    }

    @Override
    @SuppressLint("CheckResult")
    void shareNote(String noteGlobalId) {
        // The shared link is delivered to the view on the main thread. This subscribe has no error
        // callback.
        noteObjDao.shareNote(noteGlobalId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> ifViewAttachedWithLockCheck(view -> view.onGetSharedLink(url)));
    }

    @Override
    @SuppressLint("CheckResult")
    void unShareNote(String noteGlobalId) {
        // The id emitted by unShareNote is passed to onRemoveSharedLink on the main thread.
        noteObjDao.unShareNote(noteGlobalId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(noteID -> ifViewAttachedWithLockCheck(view -> view.onRemoveSharedLink(noteID)));
    }

    @Override
    void deleteNoteReminder(String noteGlobalId) {
        noteObjDao.deleteNoteReminderI(noteGlobalId);
    }

    @Override
    void onPostResumeTrigger() {
        // Re-announces the current selection on the bus after resume. A tag selection takes
        // precedence, and the folder event is posted only when the tag id is null.
        ifViewAttachedWithLockCheck(view -> {
            if (view.getCurrentTagId() != null) {
                Bus.post(SelectionChangedEvent.getTagEvent(view.getCurrentTagId()));
            } else
                Bus.post(SelectionChangedEvent.getFolderEvent(view.getCurrentFolderId()));
        });
    }

    @Override
    long getAvailableFoldersCount() {
        return folderObjDao.getAvailableFoldersCount();
    }

    @Override
    void handleEditorResult(Intent data) {
        // data must not be null. The edited note's id is read from the "note_global_id" extra and
        // may be null if the editor did not set it.
        String noteGlobalId = data.getStringExtra("note_global_id");
        ifViewAttachedWithLockCheck(view -> view.openNoteAfterComeFromEditor(noteGlobalId));
    }

    @Override
    TagObj getTag(String id) {
        return tagObjDao.get(id);
    }

    @Override
    FolderObj getFolder(String id) {
        return folderObjDao.get(id);
    }

    @Override
    boolean checkIfCurrentFolderInTrash() {
        NotesView view = getViewOrNull();
        // With no view or no folder selected, the answer is false.
        if (view == null || view.getCurrentFolderId() == null) return false;

        FolderObj folderObj = getFolder(view.getCurrentFolderId());
        // A folder id that no longer resolves to a folder counts as trashed, as does a folder
        // whose isMaybeInTrash flag is set.
        return folderObj == null || folderObj.realmGet$isMaybeInTrash();
    }

    @Override
    boolean checkIfCurrentTagInTrash() {
        NotesView view = getViewOrNull();
        if (view == null || view.getCurrentTagId() == null) return false;

        TagObj tagObj = getTag(view.getCurrentTagId());
        // A tag counts as trashed when it no longer exists or its parent id is one of the two
        // trash markers compared here.
        return tagObj == null || "ERASED_FROM_TRASH".equals(tagObj.realmGet$parentId()) || "trash".equals(tagObj.realmGet$parentId());
    }

    @Override
    boolean isNeedToShowFabPanelLabels() {
        return AppConf.get().isNeedToShowFabLabels();
    }

    @Override
    boolean isEmptyHolderStateToShowIsLock() {
        return isEmptyHolderLock;
    }

    @Override
    void updateNoteColor(String noteGlobalId, String color) {
        // Fire-and-forget color update. The DAO write runs inside map, and the empty subscribe
        // only starts the stream.
        ObservableCompat.getAsync()
                .map(aLong -> {
                    noteObjDao.updateNoteColorI(noteGlobalId, color);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();


    }

    @Override
    boolean isNeedToShowNotesFavoritesBar() {
        return AppConf.get().isNeedToShowNotesFavoritesBar();
    }

    @Override
    boolean isNoteReady(String noteGlobalId) {
        // Plain notes are always ready. An encrypted note is ready only while NoteCryptQuickAccess
        // holds an entry for its id.
        boolean isReady = true;
        if (noteObjDao.checkIfNoteIsEncrypted(noteGlobalId)) {
            isReady = NoteCryptQuickAccess.get(noteGlobalId) != null;
        }
        return isReady;
    }

    @Override
    boolean isBusinessCard(String noteGlobalId) {
        NoteObj noteObj = getNote(noteGlobalId);
        // A missing note is never a business card.
        return noteObj != null && noteObj.isBusinessCard();
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    boolean canInviteMembers() {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        // With no current workspace, inviting is allowed.
        return workSpace == null || workSpace.canInviteMembers();
    }

    /**
     * Returns 0, 1 or 2. 0 means no transfer is offered: offline, fewer than two workspaces, no
     * matching case, or any exception while looking these up.
     */
    @Override
    int getTransferNoteStatus(final NoteObj note) {
        try {
            if (!ConnectionChecker.hasInternet()) return 0;

            List<IWorkSpace> allWorkSpaces = DaoProvider.getWorkSpaceDao().getAll(NimbusSDK.getAccountManager().getUniqueUserName());

            if (allWorkSpaces.size() < 2) {
                return 0;
            }

            // Counts the workspaces where the user can edit, including the current one.
            int countWorkSpacesWithRightForEdit = 0;
            for (IWorkSpace workSpace : allWorkSpaces) {
                if (workSpace.canEdit()) {
                    countWorkSpacesWithRightForEdit++;
                }
            }

            IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();

            // Example: three workspaces, two of them editable, and the current one is the user's
            // own, so there is one other editable target and the result is 2. If the current one
            // is not the user's own, one editable workspace is enough for 1.
            if (workSpace.isUserWorkSpace() && countWorkSpacesWithRightForEdit > 1) {
                return 2;
            } else if (!workSpace.isUserWorkSpace() && countWorkSpacesWithRightForEdit > 0) {
                return 1;
            }

            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    void addToFavorites(String noteGlobalId) {
        // Runs the favorites write through ObservableCompat.runAsync, so the caller does not wait
        // for it.
        ObservableCompat.runAsync(() -> noteObjDao.addNoteToFavoritesI(noteGlobalId));
    }

    @Override
    void removeFromFavorites(String noteGlobalId) {
        ObservableCompat.runAsync(() -> noteObjDao.removeNoteFromFavoritesI(noteGlobalId));
    }

    @Override
    public void detachView() {
        // The view is detached first, then both pending loads are disposed so their results cannot
        // arrive afterwards.
        super.detachView();
        if (loadListDisposable != null && !loadListDisposable.isDisposed()){
            loadListDisposable.dispose();
        }
        if (loadToolbarListDisposable != null && !loadToolbarListDisposable.isDisposed()){
            loadToolbarListDisposable.dispose();
        }
    }

    /**
     * ===========================================================================================
     * ===========================================================================================
     * Event-Bus
     * ===========================================================================================
     * ===========================================================================================
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollapseFabMenuEvent event) {
        // Collapses the floating action menu when another component asks for it.
        ifViewAttachedWithLockCheck(NotesView::collapseFab);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncStatusChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // Header and full syncs are shown alike: both start statuses call onSyncStarted and
            // both finish statuses call onSyncFinished. Other statuses are ignored.
            switch (event.getStatus()) {
                case HEADER_START:
                case FULL_START:
                    view.onSyncStarted();
                    break;
                case HEADER_FINISH:
                case FULL_FINISH:
                    view.onSyncFinished();
                    break;
                case FAILED:
                    view.onSyncFailed();
                    break;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        // Passes the visibility flag from the event straight to the view.
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IDrawerStateChange.Event event) {
        // A null event, or any state other than EXPANDED, is passed to the view as collapsed.
        ifViewAttachedWithLockCheck(view ->
                view.onDrawerStateChanged(event != null && event.getState() == IDrawerStateChange.Event.STATE.EXPANDED));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectionChangedEvent event) {
        // Only note selections are passed on. Folder and tag events, including those posted by
        // onPostResumeTrigger, are ignored here.
        if (event.getType() == SelectionChangedEvent.TYPE.NOTE) {
            ifViewAttachedWithLockCheck(view -> view.onCurrentNoteChanged(event.getGlobalId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteParentChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // A moved note is reported only while a folder is shown; when the folder id is null or
            // empty, as with a tag view, the event is dropped.
            if (StringUtils.isNotEmpty(view.getCurrentFolderId())) {
                view.onNoteParentChanged(event.getGlobalId(), event.getParentId());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TutorialStateEvent event) {
        // The lock is set before the reload, so the reload and the view see the new tutorial
        // state.
        isEmptyHolderLock = event.isShow();
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkSpaceChangeEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // The view is told about the workspace change before the notes and toolbar are
            // reloaded for it.
            view.onChangeWorkSpace();
            loadList();
            loadToolbarList();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkSpaceRefreshEvent event) {
        // Refresh events only update the workspace list in the view and do not reload notes.
        ifViewAttachedWithLockCheck(NotesView::onRefreshWorkSpaces);

    }
}
