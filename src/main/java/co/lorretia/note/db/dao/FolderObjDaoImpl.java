/*
 * Keeps the account's folders in a Realm database for one workspace: it creates them, builds
 * depth-first folder trees for toolbars, counts and searches them, and flags them for sync.
 * Folders form a tree through parentId. A folder moved to the trash gets parentId "trash" and
 * keeps its former parent in rootParentId; parentId "ERASED_FROM_TRASH" marks a folder whose
 * erasure the server has not yet heard of. Move, trash, restore and erase operations rewrite
 * parentId, rootParentId, needSync and sync dates on folders, and through the note DAO on their
 * notes. The sync methods pick needSync folders outside the trash for upload and clear those flags
 * once the upload succeeds.
 */
package co.lorretia.note.db.dao;

import android.text.TextUtils;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.utils.ShortcutManager;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachUploader;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.app.App;
import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.base.FolderDaoBaseImpl;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.exception.NoConnectionException;
import co.lorretia.note.exception.OnlyWifiConnectionException;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.SortUtil;

import com.lorretia.profiler.Profiler;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * All reads and writes go through the base class helpers with DaoGetRequest filters. The workspace
 * id given to the constructor is what getDefaultFolder and getWidgetFolder later read back through
 * getWorkSpaceId.
 */
class FolderObjDaoImpl extends FolderDaoBaseImpl implements FolderObjDao {

    FolderObjDaoImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public FolderObj create(String title, String parentID) {
        // Passes a null global id, so create generates a fresh folder id.
        return create(title, parentID, null);
    }

    /**
     * Builds a folder object that is not yet saved; the caller must upSert it. needSync true and
     * existOnServer false make the next upload send it as a new folder.
     * createImportantForWorkFolders passes the fixed ids "default" and "trash" here.
     */
    @Override
    public FolderObj create(String title, String parentID, String globalID) {
        if (globalID == null) {
            globalID = IdGenerator.get(IdGenerator.ID.FOLDER);
        }

        FolderObj folder = new FolderObj();
        folder.needSync = true;
        folder.globalId = globalID;
        folder.setParentId(parentID);
        // A new folder is outside the trash, so it has no former parent to remember.
        folder.setRootParentId(null);
        folder.index = 0;
        folder.type = "folder";
        folder.existOnServer = false;
        folder.uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        folder.setTitle(title);
        folder.setDateAdded(DateTime.getCurrentTimeInSeconds());
        folder.dateUpdated = folder.getDateAdded(); // при создании дата обновления равна дате создания
        // The sync date is the same second as the creation date.
        folder.setSyncDate(folder.getDateAdded());
        folder.onlyOffline = false;

        return folder;
    }

    @Override
    public Observable<String> shareFolder(String folderId) {
        // The share request runs only after ObservableCompat.getAsync emits. The local copy is
        // flagged shared only once the server answers, and the value the server returns is passed
        // on. If the folder is not stored locally, the server result is still emitted.
        return ObservableCompat.getAsync()
                .flatMap(aVoid -> NimbusSDK.getApi().shareNote(folderId))
                .flatMap(globalId -> {
                    FolderObj objDb = getUserModel(folderId);
                    if(isValid(objDb)) {
                        objDb.setShared(true);
                        upSert(objDb);
                    }
                    return Observable.just(globalId);
                });
    }

    @Override
    public Observable<String> unShareFolder(String folderId) {
        // Unlike shareFolder, this emits the folder id it was given rather than the value the
        // server returns.
        return ObservableCompat.getAsync()
                .flatMap(aVoid -> NimbusSDK.getApi().unShareNote(folderId))
                .flatMap(globalId -> {
                    FolderObj objDb = getUserModel(folderId);
                    if(isValid(objDb)) {
                        objDb.setShared(false);
                        upSert(objDb);
                    }
                    return Observable.just(folderId);
                });
    }

    @Override
    public List<FolderToolbarObj> getFolderChildes(boolean isAllNotesRequired) {
        List<FolderToolbarObj> result = new ArrayList<>();
        fillExpandedAllFolderToolbarObjItems("root", result, 0);
        if (isAllNotesRequired) {
            result.add(0, FolderToolbarObj.create(App.getGlobalAppContext().getString(co.lorretia.core.R.string.text_all_notes), 0, "ALL_NOTES", "root"));
        }

        return result;
    }

    @Override
    public List<FolderToolbarObj> getFolderChildes(String folderID) {
        ArrayList<FolderToolbarObj> folderObjs = new ArrayList<>();
        fillExpandedAllFolderToolbarObjItems(folderID, folderObjs, 1);

        return folderObjs;
    }

    @Override
    public FolderObj getTrashFolder() {
        // Takes the first folder whose parent is "JESUS_CHRIST", the parent id that
        // createImportantForWorkFolders gives the trash folder. If no such folder is stored yet,
        // get(0) throws IndexOutOfBoundsException.
        return this.getSubFoldersLite("JESUS_CHRIST").get(0);
    }

    @Override
    public List<FolderObj> getSubFoldersLite(String parentId) {
        // Direct children only; deeper descendants are not included.
        return getUserModels(new DaoGetRequest().equalTo("parentId", parentId));
    }

    @Override
    public long getFolderChildesCount(String parentId) {
        return getUserModelsCount(new DaoGetRequest().equalTo("parentId", parentId));
    }

    @Override
    public List<FolderObj> getCustomUserFolders() {
        // Every folder except the two fixed ones, "My notes" ("default") and the trash.
        return getUserModels(new DaoGetRequest()
                .anyNotEqualTo("globalId",
                        new String[]{"default", "trash"}));
    }

    /**
     * Pre-order recursion: each folder is added before its descendants, so the flat list reads as
     * an indented tree. Each item's parents array starts with its direct parent id and is extended
     * upward by fillFolderParents until it holds depth entries. Example from
     * getFolderChildes(false): for B under A, at depth 1, the parents are ["A"]; for C under B, at
     * depth 2, the list starts as ["B"], has 1 entry instead of 2, so B's parent is added, giving
     * ["B", "A"].
     */
    private List<FolderToolbarObj> fillExpandedAllFolderToolbarObjItems(String parentID, List<FolderToolbarObj> folderlist, int depth) {
        List<FolderObj> folders = getUserModels(
                new DaoGetRequest()
                        .equalTo("parentId", parentID)
                        .anyNotEqualTo("parentId", new String[]{"ERASED_FROM_TRASH", "trash"}));
        // A parent with no children leaves the list unchanged, which ends this branch of the
        // recursion.
        if (folders.size() > 0) {
            for (FolderObj item : folders) {
                List<String> parentFolders = new ArrayList<>();
                parentFolders.add(item.getParentId());
                fillFolderParents(item.getParentId(), depth, parentFolders);

                String[] parents = parentFolders.toArray(new String[0]);
                FolderToolbarObj fol = FolderToolbarObj.convertFromFolderObj(item, depth, parents);
                folderlist.add(fol);
                // Descends into the child before its next sibling is visited, which keeps each
                // subtree contiguous in the list.
                fillExpandedAllFolderToolbarObjItems(item.globalId, folderlist, depth+1);
            }
        }
        return folderlist;
    }

    @Override
    public void fillFolderParents(String folderID, int size, List<String> folderlist) {
        if (folderlist.size() != size) {
            FolderObj parentFolder = getUserModel(folderID);
            if (isValid(parentFolder) && (!parentFolder.getParentId().equalsIgnoreCase("root")
                    || !parentFolder.getParentId().equalsIgnoreCase("JESUS_CHRIST"))) {
                folderlist.add(parentFolder.getParentId());
                fillFolderParents(parentFolder.getParentId(), size, folderlist);
            }
        }
    }

    @Override
    public SyncFolderEntity convertToSyncFolderEntity(FolderObj folderDb) {
        SyncFolderEntity entity = new SyncFolderEntity();

        entity.global_id = folderDb.globalId;

        String parentId = folderDb.getParentId();
        String rootParentId = folderDb.getRootParentId();

        boolean isFolderInTrash = isFolderInTrash(folderDb.getRootParentId());

        if (isFolderInTrash) {
            parentId = folderDb.getRootParentId();
            rootParentId = "";
        }
        entity.parent_id = parentId;
        entity.root_parent_id = rootParentId;
        entity.index = folderDb.index;
        entity.date_added_user = folderDb.getDateAdded();
        entity.setDateUpdatedUser(folderDb.dateUpdated);
        entity.type = folderDb.type;
        entity.title = folderDb.getTitle();
        entity.color = folderDb.getColor();

        return entity;
    }

    @Override
    public String getDefaultFolder() {
        // The default folder is stored per workspace in AppConf, not in this table.
        return AppConf.get().getDefaultFolder(getWorkSpaceId());
    }

    @Override
    public String getWidgetFolder(int widgetID) {
        // Passes this DAO along, so AppConf can check folders in the same workspace.
        return AppConf.get().getDefaultWidgetFolder(widgetID, getWorkSpaceId(), this);
    }

    @Override
    public void fillParentTree(String folderId, ArrayList<String> parentIds) {
        FolderObj folder = getUserModel(folderId);
        if (isValid(folder)) {
            String parentFolderId = folder.getParentId();
            fillParentTree(parentFolderId, parentIds);
            parentIds.add(parentFolderId);
        }
    }

    @Override
    public ArrayList<String> getFullParentFolderPathArray(String folderId) {
        FolderObj folderDb = getUserModel(folderId);
        ArrayList<String> arr = new ArrayList<>();

        if (isValid(folderDb)) {
            fillFoldersPath(folderDb.globalId, arr);
        }
        return arr;
    }

    @Override
    public ArrayList<String> getFullParentFolderPathArrayWithExcludeCurrentFolder(String folderId) {
        FolderObj folderDb = getUserModel(folderId);
        ArrayList<String> arr = new ArrayList<>();

        if (isValid(folderDb)) {
            fillFoldersPathWithExclude(folderDb.globalId, arr);
        }
        return arr;
    }

    /**
     * Skips the folder itself and builds the title path from its parent upward.
     */
    private void fillFoldersPathWithExclude(String folderId, ArrayList<String> arr) {
        FolderObj folderDb = getUserModel(folderId);

        if (isValid(folderDb)) {
            if (!folderDb.globalId.equals("root") || !folderDb.globalId.equals("JESUS_CHRIST")) {
                String parentId = folderDb.getParentId();
                fillFoldersPath(parentId, arr);
            }
        }
    }

    /**
     * Recurses on the parent before adding this title, so the list ends up top-down. The recursion
     * ends at the first parent id with no stored folder.
     */
    private void fillFoldersPath(String folderId, ArrayList<String> arr) {
        FolderObj folderDb = getUserModel(folderId);

        if (isValid(folderDb)) {

            if (!folderDb.globalId.equals("root") || !folderDb.globalId.equals("JESUS_CHRIST")) {
                String parentId = folderDb.getParentId();
                fillFoldersPath(parentId, arr);
                arr.add(folderDb.getTitle());
            }
        }
    }

    @Override
    public void deleteFolders(List<String> foldersId, boolean isClearAll) {
        deleteFolders(foldersId.toArray(new String[0]), isClearAll, () -> null);
    }

    public void deleteFolders(List<String> foldersId, boolean isClearAll, Function0 onFinishAction) {
        deleteFolders(foldersId.toArray(new String[0]), isClearAll, onFinishAction);
    }

    /**
     * Deletes the listed folder rows in one query. Then, for each id, it deletes that folder's
     * notes when isClearAll is set and removes child folders recursively. Children are still found
     * by parentId after the parent row is gone, because the lookup does not go through the parent.
     * onFinishAction runs synchronously once everything is deleted.
     */
    private void deleteFolders(String[] folderId, boolean isClearAll, Function0 onFinishAction) {
        deleteFromDB(new DaoGetRequest()
                .in("globalId", folderId));

        for (String folderID : folderId) {
            if (isClearAll) {
                deleteFolderData(folderID);
            }

            List<FolderObj> childFolders = getUserModels(
                    new DaoGetRequest().equalTo("parentId", folderID));

            for (FolderObj folderObj : childFolders) {
                deleteFolder(folderObj.globalId, isClearAll);
            }
        }
        onFinishAction.invoke();
    }

    /**
     * Same as deleteFolders for a single subtree: the row first, then its notes if asked, then
     * each child folder in turn.
     */
    private void deleteFolder(String folderId, boolean isClearAll) {
        deleteFromDB(new DaoGetRequest().equalTo("globalId", folderId));

        if (isClearAll) {
            deleteFolderData(folderId);
        }

        List<FolderObj> childFolders = getUserModels(
                new DaoGetRequest().equalTo("parentId", folderId));

        for (FolderObj folderObj : childFolders) {
            deleteFolder(folderObj.globalId, isClearAll);
        }

    }

    /**
     * Only notes lying directly in this folder; the recursion in deleteFolder reaches the notes of
     * subfolders.
     */
    private void deleteFolderData(String globalId) {
        NoteObjDao noteObjDao = getNoteObjDao();
        List<NoteObj> noteObjs = noteObjDao.getUserModels(new DaoGetRequest().equalTo("parentId", globalId));
        noteObjDao.deleteNotes(noteObjs, true);
    }

    /**
     * Returns "true" if there are some changes for folders on client side,
     * except the trash folder.
     */
    @Override
    public boolean isAvailableFoldersForSync() {
        // Erased markers with needSync still count here, since only the parent id "JESUS_CHRIST"
        // is excluded.
        long count = getUserModelsCount(new DaoGetRequest().equalTo("needSync", true)
                .notEqualTo("parentId", "JESUS_CHRIST"));
        return count != 0;
    }

    @Override
    public List<AbstractNote> getUpdatedFoldersForUploadOnServer() {
        List<FolderObj> results = getUserModels(
                new DaoGetRequest().notEqualTo("parentId", "JESUS_CHRIST")
                        .notEqualTo("parentId", "ERASED_FROM_TRASH")
                        .equalTo("needSync", true));

        List<AbstractNote> res = new ArrayList<>();
        for (FolderObj folderDb : results) {
            res.add(convertToSyncFolderEntity(folderDb));
        }

        return res;
    }

    @Override
    public List<String> getErasedFromTrashFoldersForUploadOnServer() {
        return Observable.fromIterable(getUserModels(new DaoGetRequest()
                .equalTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("existOnServer", true) //получаем только те, которые на сервере уже есть
                .equalTo("needSync", true)))
                .map(folder -> folder.globalId)
                .toList()
                .blockingGet(); //Получаем неразобранных потомков которых нужно удалить в базе
    }

    @Override
    public void callAfterUploadExistFoldersOnServerI() {
        List<FolderObj> dirtyFolders = getUserModels(new DaoGetRequest()
                .equalTo("needSync", true)
                .notEqualTo("parentId", "JESUS_CHRIST") //кроме папки пользователя из корзины
                .notEqualTo("parentId", "ERASED_FROM_TRASH"));

        for (FolderObj folder : dirtyFolders) {
            folder.existOnServer = true;
            folder.needSync = false;
        }

        upSert(dirtyFolders);
    }

    @Override
    public void callAfterUploadErasedFromTrashFoldersOnServerI(Function0 onEndAction) {
        List<FolderObj> erasedFolders = getUserModels(new DaoGetRequest()
                .equalTo("parentId", "ERASED_FROM_TRASH"));

        List<String> foldersId = new ArrayList<>();
        for (FolderObj folderObj : erasedFolders) { //удаляем все папки все заметки
            //так как на сервер они больше не будут добавлены
            foldersId.add(folderObj.globalId);
        }

        deleteFolders(foldersId, true, onEndAction);
    }

    @Override
    public void moveFolders(String fromFolder, String toFolder, Function0 onEndAction) {
        // A plain move that does not send the note-removal profiler event.
        moveFolders(fromFolder, toFolder, false, onEndAction);
    }

    @Override
    public void moveFolders(String fromFolderId, String toFolderId, boolean isClearTrash, Function0 onEndAction) {
        Single.<List<FolderObj>>create(emitter -> {
            try {
                if (fromFolderId != null && toFolderId != null) {

                    List<FolderObj> folders = new ArrayList<>();
                    FolderObj currentFolderObj = getUserModel(fromFolderId);
                    if (currentFolderObj != null && currentFolderObj.isCurrentFolderUserFolder()) {
                        folders.add(getUserModel(fromFolderId));
                    } else {
                        moveFolderNotes(fromFolderId, toFolderId, isClearTrash).blockingAwait();
                    }
                    // Subfolders are gathered by parentId and also by rootParentId, so folders
                    // sitting in the trash that remember fromFolderId move too.
                    getSubFolders(fromFolderId, folders);

                    // Only the folders in the list returned by SortUtil.filterFoldersByID are
                    // rewritten and later have their notes moved.
                    List<FolderObj> foldersId = SortUtil.INSTANCE.filterFoldersByID(folders);

                    for (FolderObj folder : foldersId) {
                        // Both start empty. rootParentId stays "" for any target other than
                        // "trash", and parentId is always set below.
                        String parentId = "";
                        String rootParentId = "";
                        String folderParentId = folder.getParentId();
                        String folderRootParentId = folder.getRootParentId();

                        // Moving into the trash remembers the former parent; a folder already
                        // under "trash" keeps its existing rootParentId. Example: A with parent
                        // "B" ends up with parentId "trash" and rootParentId "B".
                        if (toFolderId.equals("trash")) {
                            if (folderParentId.equals("trash")) {
                                rootParentId = folderRootParentId;
                            } else {
                                rootParentId = folderParentId;
                            }

                        }

                        // When restoring to "default", a folder whose remembered parent is also
                        // being moved goes back under that parent, which keeps the subtree
                        // together. Otherwise getRestoreFolderParentId picks the place. Example:
                        // restoring A (rootParentId "B") together with B puts A back under B.
                        if (toFolderId.equals("default")) {
                            boolean isFolderInFolders = false;
                            for (FolderObj f : foldersId) {
                                if (f.globalId.equals(folderRootParentId)) {
                                    isFolderInFolders = true;
                                    break;
                                }
                            }
                            parentId = isFolderInFolders ? folderRootParentId : getRestoreFolderParentId(folder.globalId);
                        } else {
                            parentId = toFolderId;
                        }

                        folder.setParentId(parentId);
                        folder.setRootParentId(rootParentId);
                        // Each moved folder is flagged for the next upload and stamped with the
                        // current second.
                        folder.needSync = true;
                        folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
                        folder.dateUpdated = DateTime.getCurrentTimeInSeconds();
                    }

                    // Emitting from inside the save callback means the notes move only after the
                    // folder rows are stored.
                    upSert(foldersId, () -> {
                        if (fromFolderId.equals("trash") && toFolderId.equals("ERASED_FROM_TRASH")) { //when erasing from trash, also move the notes lying directly in the trash folder
                            foldersId.add(getUserModel("trash"));
                        }
                        if (!emitter.isDisposed())
                            emitter.onSuccess(foldersId);
                        return null;
                    });
                }
            } catch (Exception e) {
                // Errors go to onError, and the subscriber's error handler still runs onEndAction.
                if (!emitter.isDisposed())
                    emitter.onError(e);
            }
        })
                .flatMapCompletable(foldersId -> Observable.fromIterable(foldersId)
                        .flatMapCompletable(folder -> moveFolderNotes(folder.globalId, toFolderId, isClearTrash)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onEndAction::invoke, error -> onEndAction.invoke());
    }

    /**
     * Collects the notes lying directly in the folder plus the notes that remember it through
     * rootParentId. Each note is re-parented the same way as folders in moveFolders and flagged
     * for sync. When erasing with isClearTrash, a note-removal profiler event is sent for each
     * note. The Completable finishes only after the notes are saved.
     */
    private Completable moveFolderNotes(String fromFolderId, String toFolderId, boolean isClearTrash) {
        return Completable.create(emitter -> {
            try {
                List<NoteObj> notes = getNoteObjDao().getUserModels(new DaoGetRequest().equalTo("parentId", fromFolderId));
                notes.addAll(getNoteObjDao().getUserModels(new DaoGetRequest().equalTo("rootParentId", fromFolderId)));

                List<NoteObj> move = SortUtil.INSTANCE.filterNotesByID(notes);

                for (NoteObj item : move) {
                    if (isClearTrash && toFolderId.equals("ERASED_FROM_TRASH")) {
                        Profiler.Companion.getInstance().sendAction(new Profiler.Event.NoteRemoveAction());
                    }

                    String parentId;
                    String rootParentId;
                    String noteParentId = item.getParentId();
                    // Worked out from the parent before it is changed below.
                    boolean isNoteInTrash = noteParentId.equals("ERASED_FROM_TRASH") || noteParentId.equals("trash");

                    noteParentId = item.getParentId();
                    String folderRootParentId = item.getRootParentId();

                    // Example: a note in "A" moved to "trash" gets parentId "trash" and
                    // rootParentId "A". A note already in the trash keeps the rootParentId it had.
                    // Any other target clears rootParentId.
                    if (toFolderId.equals("trash")) { // в папку "Корзина"
                        if (noteParentId.equals("trash")) {
                            rootParentId = folderRootParentId;
                        } else {
                            rootParentId = noteParentId;
                        }
                    } else {
                        rootParentId = "";
                    }

                    // Example: a trashed note remembering "A" returns to "A" if A is a user folder
                    // or "default"; otherwise it goes to "default".
                    if (toFolderId.equals("default")) {
                        if (isNoteInTrash) { // из папки "Корзина"
                            parentId = getRestoreNoteParentId(folderRootParentId);
                        } else {
                            parentId = getRestoreNoteParentId(noteParentId);
                        }
                    } else {
                        parentId = toFolderId;
                    }

                    item.setParentId(parentId);
                    item.setRootParentId(rootParentId);
                    item.setNeedSync(true);
                }

                getNoteObjDao().upSert(move, () -> {
                    for (NoteObj item : move) {
                        String noteParentId = item.getParentId();

                        boolean isNoteInTrash = noteParentId.equals("ERASED_FROM_TRASH") || noteParentId.equals("trash");
                        // Once the notes are saved, pending attachment uploads are cancelled for
                        // every note sent to the trash or erased.
                        boolean isNoteDeleteFromDB = toFolderId.equals("ERASED_FROM_TRASH") || toFolderId.equals("trash");

                        if (isNoteDeleteFromDB) {
                            RxAttachUploader.Companion.getInstance().cancelByNoteID(item.getGlobalId());
                        }
                    }
                    if (!emitter.isDisposed())
                        emitter.onComplete();
                    return null;
                });
            } catch (Exception e) {
                if (!emitter.isDisposed())
                    emitter.onError(e);
            }
        });
    }

    @Override
    public String getRestoreFolderParentId(String param) {
        FolderObj folderDb = getUserModel(param);

        if (isValid(folderDb)) {
            String restoreFolder = folderDb.getRootParentId();
            FolderObj restoreFolderObj = getUserModel(restoreFolder);
            if (isValid(restoreFolderObj)) {
                String restoreFolderId = restoreFolderObj.globalId;
                if (!isFolderInTrash(restoreFolderId) && (restoreFolderObj.isCurrentFolderUserFolder() || restoreFolderObj.isDefaultFolder())) {
                    return restoreFolderId;
                }
            }
        }

        return "root";
    }

    @Override
    public String getRestoreNoteParentId(String param) {
        FolderObj restoreFolderObj = getUserModel(param);

        if (isValid(restoreFolderObj) && (restoreFolderObj.isCurrentFolderUserFolder() || restoreFolderObj.isDefaultFolder())) {
            return restoreFolderObj.globalId;
        }

        return "default";
    }

    @Override
    public boolean isFolderInTrash(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return false;
        }

        if ("JESUS_CHRIST".equals(folderId) ||
                "root".equals(folderId) ||
                "default".equals(folderId)) {
            return false;
        }

        if ("trash".equals(folderId) || "ERASED_FROM_TRASH".equals(folderId)) {
            return true;
        }

        FolderObj folderDb = getUserModel(folderId);
        if (isValid(folderDb)) {
            FolderObj parentFolderDb = getUserModel(folderDb.getParentId());
            if (isValid(parentFolderDb)) {
                return isFolderInTrash(parentFolderDb.globalId);
            }
        }
        return false;
    }

    /**
     * Collects, depth first, the folders whose parentId or rootParentId is fromFolderId and then
     * the descendants of each. Results are appended to folders.
     */
    private void getSubFolders(String fromFolderId, List<FolderObj> folders) {
        DaoGetRequest selectSubFolders = new DaoGetRequest().equalTo("parentId", fromFolderId);
        DaoGetRequest selectSubNotes = new DaoGetRequest().equalTo("rootParentId", fromFolderId);

        List<FolderObj> subFolders = getUserModels(selectSubFolders);
        List<FolderObj> subFoldersTrash = getUserModels(selectSubNotes);
        subFolders.addAll(subFoldersTrash);
        SortUtil.INSTANCE.filterFoldersByID(subFolders);

        folders.addAll(subFolders);
        folders.addAll(subFoldersTrash);

        for (FolderObj folder : subFolders) {
            getSubFolders(folder.globalId, folders);
        }
    }

    /**
     * Unlike the public overload, this one stores titles and inserts each at the front, starting
     * with the folder's own title. The list therefore reads top-down and ends with that folder. It
     * stops at the first id with no stored folder.
     */
    private List<String> fillFolderParents(String folderId, List<String> folderlist) {
        FolderObj parentFolder = getUserModel(folderId);
        if (isValid(parentFolder) && (!parentFolder.getParentId().equalsIgnoreCase("root")
                || !parentFolder.getParentId().equalsIgnoreCase("trash"))) {

            folderlist.add(0, parentFolder.getTitle());
            return fillFolderParents(parentFolder.getParentId(), folderlist);
        } else {
            return folderlist;
        }
    }

    @Override
    public long getAvailableFoldersCount() {
        return getUserModelsCount(
                new DaoGetRequest()
                        .anyNotEqualTo("globalId",
                                new String[]{"trash", "JESUS_CHRIST", "ERASED_FROM_TRASH"}));
    }

    /**
     * create / update MyNote and Trash folders
     */
    @Override
    public Completable createImportantForWorkFolders() {
        // Existing folders are reused. A new "My notes" gets sync date 0 and needSync, so it
        // uploads. A new trash folder gets needSync false and stays local. Both get the current
        // account's unique user name, and the trash title is always refreshed from resources. The
        // Completable finishes after the save callback.
        return Completable.<Void>create(emitter -> {
            try {
                FolderObj myNoteFolder = getUserModel("default");
                FolderObj trashFolder = getUserModel("trash");
                if (myNoteFolder == null) {
                    myNoteFolder = create(App.getGlobalAppContext().getString(co.lorretia.core.R.string.my_notes), "root", "default");
                    // Set to 0 rather than the creation second.
                    myNoteFolder.setSyncDate(0L);
                    myNoteFolder.needSync = true;
                }

                if (trashFolder == null) {
                    trashFolder = create(App.resources().getString(co.lorretia.core.R.string.trash), "JESUS_CHRIST", "trash");
                    trashFolder.needSync = false;
                }

                myNoteFolder.uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
                trashFolder.setTitle(App.resources().getString(co.lorretia.core.R.string.trash));
                trashFolder.uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
                List<FolderObj> folderUpdate = new ArrayList<>();
                folderUpdate.add(myNoteFolder);
                folderUpdate.add(trashFolder);
                upSert(folderUpdate, () -> {
                    if (!emitter.isDisposed())
                        emitter.onComplete();
                    return null;
                });
            } catch (Exception e) {
                if(!emitter.isDisposed())
                emitter.onError(e);
            }
        });
    }

    @Override
    public Completable invalidateFoldersTrashParent(List<FolderObj> updatedResponseFolders, List<FolderObj> dbFolders) {
        return Single.<Map<String, FolderObj>>fromCallable(() -> {
            Map<String, FolderObj> dbFoldersLinkedMap = new HashMap<>();
            for (FolderObj folder: dbFolders) {
                dbFoldersLinkedMap.put(folder.globalId, folder);
            }
            return dbFoldersLinkedMap;
        }).flatMapCompletable(dbFolderMap -> Observable.<FolderObj>fromIterable(updatedResponseFolders)
                .doOnNext(folderObj -> lockChangesNotify(true))
                .flatMapCompletable(folder -> invalidateFolderTrashParent(folder, dbFolderMap))
                .doOnComplete(() -> lockChangesNotify(false, true)));
    }

    /**
     * Three cases. A folder now in the trash moves under "trash", keeps its former parent and
     * sends its notes into the trash, then each subfolder is handled the same way. A folder that
     * the stored copy showed in the trash, but is no longer there, takes back the notes that
     * remember it. Any other folder needs nothing.
     */
    private Completable invalidateFolderTrashParent(FolderObj updatedFolder, Map<String, FolderObj> dbFoldersMap) {
        boolean isUpdatedFolderInTrash = isFolderInTrash(updatedFolder.globalId);
        boolean isUpdatedFolderRootFolderInTrash = isFolderInTrash(updatedFolder.getRootParentId());
        boolean isUpdatedDBFolderInTrash = false;

        // The stored copy is only consulted when the updated folder is not already in the trash.
        if (!isUpdatedFolderInTrash && dbFoldersMap.containsKey(updatedFolder.globalId))
            isUpdatedDBFolderInTrash = dbFoldersMap.get(updatedFolder.globalId).isInTrash();

        if (isUpdatedFolderInTrash) {
            return Completable.<Void>create(emitter -> {
                // A folder already under "trash" keeps its remembered parent instead of
                // remembering "trash".
                if(!updatedFolder.getParentId().equals("trash"))
                    updatedFolder.setRootParentId(updatedFolder.getParentId());
                updatedFolder.setParentId("trash");
                upSert(updatedFolder, () -> {
                    List<NoteObj> updatedNotes = getNoteObjDao().getUserModels(new DaoGetRequest().equalTo("parentId", updatedFolder.globalId));
                    for (NoteObj updatedNote: updatedNotes) {
                        updatedNote.setRootParentId(updatedFolder.globalId);
                        updatedNote.setParentId("trash");
                    }
                    getNoteObjDao().upSert(updatedNotes, () -> {
                        // When the folder's remembered parent is itself in the trash, notes
                        // waiting in the trash for this folder move back inside it and forget
                        // their remembered parent.
                        if (isUpdatedFolderRootFolderInTrash) {
                            List<NoteObj> updatedRootNotes = getNoteObjDao().getUserModels(new DaoGetRequest().equalTo("parentId", "trash")
                                    .equalTo("rootParentId", updatedFolder.globalId));
                            for (NoteObj updatedRootNote: updatedRootNotes) {
                                updatedRootNote.setParentId(updatedFolder.globalId);
                                updatedRootNote.setRootParentId(null);
                            }
                            getNoteObjDao().upSert(updatedRootNotes, () -> {
                                if (!emitter.isDisposed())
                                    emitter.onComplete();
                                return null;
                            });
                        } else {
                            if (!emitter.isDisposed())
                                emitter.onComplete();
                        }
                        return null;
                    });
                    return null;
                });
            })
            .andThen(Observable.fromIterable(getSubFoldersLite(updatedFolder.globalId))
                    .flatMapCompletable(folder -> invalidateFolderTrashParent(folder, dbFoldersMap)));
        } else if (isUpdatedDBFolderInTrash) {
            return Completable.create(emitter -> {
                List<NoteObj> updatedNotes = getNoteObjDao().getUserModels(new DaoGetRequest().equalTo("rootParentId", updatedFolder.globalId));
                for (NoteObj updatedNote: updatedNotes) {
                    updatedNote.setRootParentId(null);
                    updatedNote.setParentId(updatedFolder.globalId);
                }
                getNoteObjDao().upSert(updatedNotes, () -> {
                    if (!emitter.isDisposed())
                        emitter.onComplete();
                    return null;
                });
            });
        } else
            return Completable.complete();
    }

    @Override
    public String getFolderPathInTrash(String folderId) {
        if (isValid(getUserModel(folderId))) {
            List<String> folderParrents = new ArrayList<>();
            fillFolderParents(folderId, folderParrents);
            StringBuilder path = new StringBuilder(folderParrents.get(0));
            if (folderParrents.size() > 1) {
                if (folderParrents.size() == 2)
                    path.append(" / " + folderParrents.get(folderParrents.size() - 1)+" /");
                else if (folderParrents.size() > 2)
                    path.append(" / ... / " + folderParrents.get(folderParrents.size() - 1)+" /");
            }
            return path.toString();
        } else
            return "Trash";
    }

    @Override
    public boolean checkIfFolderExist(String folderId) {
        return isValid(getUserModel(folderId));
    }

    /* Folder operations of the folders, trash and search screens */

    /** Makes (or brings up to date) the "My notes" and trash folders of the account. */
    @Override
    public void createImportantForWorkFoldersI() {
        // Blocks the calling thread until both folders are saved; an error is rethrown here.
        createImportantForWorkFolders().blockingAwait();
    }

    @Override
    public void createFolderFromFoldersI(FolderObj folderObj) {
        // A null folder is ignored.
        if (folderObj != null) {
            upSert(folderObj);
        }
    }

    @Override
    public FolderObj get(String globalId) {
        return getUserModel(globalId);
    }

    @Override
    public boolean isContain(String globalId) {
        // True for any stored row, without the isValid check that checkIfFolderExist uses.
        return getUserModel(globalId) != null;
    }

    /** The stored folder itself, to change in the caller's transaction on realm. */
    @Override
    public FolderObj getR(Realm realm, String globalId) {
        // A null id is queried as an empty string rather than passed to equalTo; the result is
        // null when nothing matches.
        return getUserQuery(realm).equalTo("globalId", globalId == null ? "" : globalId).findFirst();
    }

    @Override
    public RealmQuery<FolderObj> getUserFoldersR(Realm realm) {
        return getUserQuery(realm);
    }

    @Override
    public List<FolderObj> getRootFolders() {
        // Direct children of "root" only.
        return getSubFoldersLite("root");
    }

    @Override
    public long getFolderSubfoldersCount(String folderGlobalId) {
        return getFolderChildesCount(folderGlobalId);
    }

    @Override
    public long getFolderNotTempNotesCount(String folderId) {
        return getNoteObjDao().getFolderNotTempNotesCount(folderId);
    }

    /** 0 for a top-level folder, 1 for its subfolders, and so on. */
    @Override
    public int getFolderLevel(String folderId) {
        // Counts steps up to a top-level parent. Example: A under "root" gives 0, and B under A
        // gives 1. A folder directly in the trash gives 1, because the trash folder's parent is
        // "JESUS_CHRIST". A missing folder gives 0.
        int level = 0;
        FolderObj folder = getUserModel(folderId);
        while (folder != null && !"root".equals(folder.getParentId()) && !"JESUS_CHRIST".equals(folder.getParentId())) {
            folder = getUserModel(folder.getParentId());
            level++;
        }
        return level;
    }

    /** The folder tree from "root", depth first. */
    @Override
    public List<FolderToolbarObj> getExpandedFolderToolbarObjItems() {
        return getFolderChildes(false);
    }

    /** The folder tree from "root", depth first; with the "All notes" item first if asked. */
    @Override
    public List<FolderToolbarObj> getExpandedFolderToolbarObjItems(boolean withAllNotesItem) {
        return getFolderChildes(withAllNotesItem);
    }

    /** The folder tree below parentId, depth first. */
    @Override
    public List<FolderToolbarObj> getExpandedFolderToolbarObjItems(String parentId) {
        return getFolderChildes(parentId);
    }

    @Override
    public List<FolderToolbarObj> getExpandedFolderToolbarObjItems(Realm realm) {
        return getFolderChildes(false);
    }

    /** Folders outside the trash whose title contains the name, ignoring case. */
    @Override
    public List<FolderObj> searchFolders(String folderName) {
        // Compares the lowercased name with titleInsensitive. Erased markers, folders directly in
        // the trash and folders flagged isMaybeInTrash deeper down are all left out.
        return getUserModels(new DaoGetRequest()
                .contains("titleInsensitive", folderName.toLowerCase())
                .anyNotEqualTo("parentId", new String[]{"ERASED_FROM_TRASH", "trash"})
                .equalTo("isMaybeInTrash", false));
    }

    @Override
    public boolean checkIfMyNotesFolder(String globalId) {
        return "default".equals(globalId);
    }

    /** Whether parentId has a direct subfolder titled exactly folderName. */
    @Override
    public boolean checkIfSubFolderExistInFolder(String folderName, String parentId) {
        // Only direct subfolders, and the title match is case-sensitive.
        for (FolderObj folder : getSubFoldersLite(parentId)) {
            if (folderName.equals(folder.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /** A folder can be shared once it is on the server, for a signed-in account that can connect. */
    @Override
    public boolean checkIfCanGetSharedLinkFolder(String globalId) {
        FolderObj folder = getUserModel(globalId);
        if (folder == null || !folder.existOnServer || !NimbusSDK.getAccountManager().isAuthorized()) {
            return false;
        }
        try {
            // ConnectionChecker reports "no connection" and "Wi-Fi only" as exceptions; both
            // become false.
            return ConnectionChecker.canConnect();
        } catch (OnlyWifiConnectionException | NoConnectionException e) {
            return false;
        }
    }

    @Override
    public void createFolderShortcut(String folderGlobalId) {
        // Without a current workspace, the shortcut gets an empty local id.
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        new ShortcutManager().createFolderShortcut(folderGlobalId, workSpace == null ? "" : workSpace.getLocalId());
    }

    @Override
    public void updateFolderColorI(String globalId, String color) {
        // A colour change flags the folder for sync but leaves dateUpdated as it is, unlike a
        // rename.
        getUserModel(globalId, folder -> {
            folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
            folder.needSync = true;
            folder.setColor(color);
            upSert(folder);
            return null;
        });
    }

    @Override
    public void renameFolderFromFoldersI(String globalId, String newName) {
        // Also updates dateUpdated, which convertToSyncFolderEntity sends as the user's update
        // date.
        getUserModel(globalId, folder -> {
            folder.setTitle(newName);
            folder.dateUpdated = DateTime.getCurrentTimeInSeconds();
            folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
            folder.needSync = true;
            upSert(folder);
            return null;
        });
    }

    @Override
    public void disableNeedSyncForAllFoldersI() {
        List<FolderObj> folders = getAllModels(null);
        for (FolderObj folder : folders) {
            folder.needSync = false;
        }
        upSert(folders);
    }

    /** The folder's restore place: its former parent while that is outside the trash, else "root". */
    @Override
    public String getAvailableForRestoreFolderParentId(String folderId) {
        // Example: A remembers "B". If B is flagged isMaybeInTrash, A goes to "root"; if B is not
        // stored, A also goes to "root".
        FolderObj folder = getUserModel(folderId);
        if (folder != null) {
            FolderObj parent = getUserModel(folder.getRootParentId());
            if (parent != null) {
                return parent.isMaybeInTrash ? "root" : parent.globalId;
            }
        }
        return "root";
    }

    /** The trash folder itself and every folder below it are in the trash. */
    @Override
    public boolean checkIfFolderInTrash(String folderId) {
        // Walks up the parents step by step until it meets "trash", a top-level parent or a
        // missing folder. It checks the literal parent id, so it does not need the stored trash
        // folder the way isFolderInTrash does. A folder under "ERASED_FROM_TRASH" gives false
        // because that parent is not stored.
        if ("trash".equals(folderId)) {
            return true;
        }
        FolderObj folder = getUserModel(folderId);
        while (folder != null) {
            if ("trash".equals(folder.getParentId())) {
                return true;
            }
            if ("JESUS_CHRIST".equals(folder.getParentId()) || "root".equals(folder.getParentId())) {
                return false;
            }
            folder = getUserModel(folder.getParentId());
        }
        return false;
    }

    /**
     * The folder goes under "trash" (its former parent kept in rootParentId); it, its subfolders
     * and their notes are marked as maybe in the trash.
     */
    @Override
    public void moveFolderToTrashI(String folderId) {
        // moveFolderToTrash edits the live objects returned by getR, so it runs inside
        // DBInjector.exec on this realm. The realm is closed only after exec returns.
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> moveFolderToTrash(realm, folderId));
        closeRealmInstance(realm);
    }

    @Override
    public void restoreFolderFromTrashI(String folderId) {
        Realm realm = getRealmInstance();
        // Same pattern as moveFolderToTrashI, with the restore done on live objects inside exec.
        DBInjector.exec(realm, () -> restoreFolderFromTrash(realm, folderId));
        closeRealmInstance(realm);
    }

    /** Folders directly in the trash come back oldest first, then the notes of the trash folder. */
    @Override
    public void restoreAllFoldersFromTrashI() {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Copied into a list first, so the loop does not depend on query results that the
            // restores change. Folders come back in order of dateAdded, oldest first.
            for (FolderObj folder : new ArrayList<>(getUserQuery(realm).equalTo("parentId", "trash")
                    .findAllSorted("dateAdded", Sort.ASCENDING))) {
                restoreFolderFromTrash(realm, folder.globalId);
            }
            // Runs after the folders are restored, so notes returning to those folders find them
            // out of the trash.
            getNoteObjDao().restoreFolderNotesFromTrash(realm, "trash");
        });
        closeRealmInstance(realm);
    }

    /**
     * The folder stays as an "ERASED_FROM_TRASH" marker until the server hears of it; its notes and
     * subfolders leave the device.
     */
    @Override
    public void eraseFolderFromTrashI(String folderId) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // The row is kept and turned into a marker. With needSync set,
            // getErasedFromTrashFoldersForUploadOnServer lists it once existOnServer is true. Its
            // notes and every subfolder are removed from the device.
            FolderObj folder = getR(realm, folderId);
            if (folder != null) {
                folder.setParentId("ERASED_FROM_TRASH");
                folder.dateUpdated = DateTime.getCurrentTimeInSeconds();
                folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
                folder.setRootParentId(null);
                folder.needSync = true;
                getNoteObjDao().deleteFolderNotesAndAllDataFromDevice(realm, folderId);
                eraseSubfolders(realm, folderId);
            }
        });
        closeRealmInstance(realm);
    }

    /** Erases the notes of the trash and every folder directly in it (see eraseFolderFromTrashI). */
    @Override
    public void emptyTrashI() {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // The trash notes are emptied first. Each folder directly in the trash then becomes an
            // erased marker, and its subfolders are removed.
            getNoteObjDao().emptyTrash(realm);
            for (FolderObj folder : new ArrayList<>(getUserQuery(realm).equalTo("parentId", "trash").findAll())) {
                folder.setParentId("ERASED_FROM_TRASH");
                folder.needSync = true;
                folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
                folder.setRootParentId(null);
                eraseSubfolders(realm, folder.globalId);
            }
        });
        closeRealmInstance(realm);
    }

    /** Moves the subfolders and notes of "My notes" to the trash. */
    @Override
    public void moveMyNotesDataToTrashI() {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Copied first, because moving a folder to the trash changes the parentId this query
            // selects on.
            for (FolderObj folder : new ArrayList<>(getUserQuery(realm).equalTo("parentId", "default").findAll())) {
                moveFolderToTrash(realm, folder.globalId);
            }
            getNoteObjDao().moveFolderNotesToTrash(realm, "default");
        });
        closeRealmInstance(realm);
    }

    /** Brings back what moveMyNotesDataToTrashI moved at or after the given second. */
    @Override
    public void restoreMyNotesDataFromTrashI(long timeInSeconds) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // moveFolderToTrash stamps syncDate with the current second, so passing the second the
            // move began selects the folders it moved. Example: a move at second 1000, restored
            // with 1000, matches folders with syncDate 1000 and later.
            for (FolderObj folder : new ArrayList<>(getUserQuery(realm).equalTo("rootParentId", "default")
                    .greaterThanOrEqualTo("syncDate", timeInSeconds).findAll())) {
                restoreFolderFromTrash(realm, folder.globalId);
            }
            getNoteObjDao().restoreMyNotesFromTrash(realm, timeInSeconds);
        });
        closeRealmInstance(realm);
    }

    /**
     * The former parent is saved before parentId is overwritten; swapping these two steps would
     * lose the restore place. Subfolders keep their parentId and are only flagged isMaybeInTrash,
     * along with their notes.
     */
    private void moveFolderToTrash(Realm realm, String folderId) {
        FolderObj folder = getR(realm, folderId);
        if (folder != null) {
            folder.setRootParentId(folder.getParentId());
            folder.setParentId("trash");
            folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
            folder.needSync = true;
            folder.isMaybeInTrash = true;
            setSubfoldersMaybeInTrash(realm, folderId, true);
            getNoteObjDao().setFolderNotesIsMaybeInTrashStatus(realm, folderId, true);
        }
    }

    /**
     * Clears the trash flags on the folder's notes and, recursively, on its subfolders and their
     * notes.
     */
    private void restoreFolderFromTrash(Realm realm, String folderId) {
        FolderObj folder = getR(realm, folderId);
        if (folder != null) {
            // Read before rootParentId is cleared: the restore place comes from it.
            String parentId = getAvailableForRestoreFolderParentId(folderId);
            folder.setParentId(parentId);
            folder.setRootParentId(null);
            folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
            folder.needSync = true;
            folder.isMaybeInTrash = false;
            getNoteObjDao().setFolderNotesIsMaybeInTrashStatus(realm, folderId, false);
            setSubfoldersMaybeInTrash(realm, folderId, false);
        }
    }

    /**
     * Depth first: each folder below folderId is flagged, marked for sync and stamped, and so are
     * the notes of every folder it reaches.
     */
    private void setSubfoldersMaybeInTrash(Realm realm, String folderId, boolean maybeInTrash) {
        for (FolderObj folder : new ArrayList<>(getUserQuery(realm).equalTo("parentId", folderId).findAll())) {
            folder.isMaybeInTrash = maybeInTrash;
            folder.needSync = true;
            folder.setSyncDate(DateTime.getCurrentTimeInSeconds());
            setSubfoldersMaybeInTrash(realm, folder.globalId, maybeInTrash);
            getNoteObjDao().setFolderNotesIsMaybeInTrashStatus(realm, folder.globalId, maybeInTrash);
        }
    }

    /**
     * Deletes the notes of each direct child and recurses into it before the children are deleted.
     * deleteAllFromRealm runs after the loop, so the children's globalId values are read while the
     * rows still exist.
     */
    private void eraseSubfolders(Realm realm, String folderId) {
        RealmResults<FolderObj> subfolders = getUserQuery(realm).equalTo("parentId", folderId).findAll();
        for (FolderObj folder : new ArrayList<>(subfolders)) {
            getNoteObjDao().deleteFolderNotesAndAllDataFromDevice(realm, folder.globalId);
            eraseSubfolders(realm, folder.globalId);
        }
        subfolders.deleteAllFromRealm();
    }
}
