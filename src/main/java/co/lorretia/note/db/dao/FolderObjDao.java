package co.lorretia.note.db.dao;

import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.FolderObj;

import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Folder data access. Implementations are obtained from DaoProvider, which caches one instance per
 * workspace key.
 */
public interface FolderObjDao extends DaoBase<FolderObj> {

    String getDefaultFolder();

    String getWidgetFolder(int widgetID);

    Observable<String> shareFolder(String localFolderId);

    Observable<String> unShareFolder(String localFolderId);

    FolderObj getTrashFolder();

    Completable invalidateFoldersTrashParent(List<FolderObj> originalFolderIds, List<FolderObj> partialDeleteFolders);

    String getFolderPathInTrash(String localId);

    ArrayList<String> getFullParentFolderPathArray(String localFolderId);

    ArrayList<String> getFullParentFolderPathArrayWithExcludeCurrentFolder(String localFolderId);

    void fillFolderParents(String localId, int recursionCount, List<String> localParentIds);

    void fillParentTree(String localFolderId, ArrayList<String> parentTree);

    boolean checkIfFolderExist(String folderId);

    boolean isFolderInTrash(String folderID);

    boolean isAvailableFoldersForSync();

    void deleteFolders(List<String> localFolderIds, boolean notifyLoginActivity);

    String getRestoreNoteParentId(String localNoteId);

    String getRestoreFolderParentId(String folderId);

    List<FolderToolbarObj> getFolderChildes(boolean isTrash);

    List<FolderToolbarObj> getFolderChildes(String localParentId);

    /**
     * Callbacks are Kotlin Function0 values. Java callers implement invoke(), which must return a
     * value; with the raw type any Object, including null, is accepted.
     */
    void moveFolders(String localFromFolderId, String localToFolderId, boolean isForce, Function0 callback);

    List<FolderObj> getCustomUserFolders();

    List<FolderObj> getSubFoldersLite(String localFolderId);

    List<String> getErasedFromTrashFoldersForUploadOnServer();

    void callAfterUploadErasedFromTrashFoldersOnServerI(Function0 callback);

    List<AbstractNote> getUpdatedFoldersForUploadOnServer();

    void callAfterUploadExistFoldersOnServerI();

    /**
     * This overload takes the folder ID explicitly, while the two-argument form leaves the ID to
     * the implementation.
     */
    FolderObj create(String name, String parentId, String id);

    FolderObj create(String name, String parentId);

    SyncFolderEntity convertToSyncFolderEntity(FolderObj folderObj);

    Completable createImportantForWorkFolders();

    long getAvailableFoldersCount();

    long getFolderChildesCount(String localFolderID);

    void moveFolders(String localFromFolderId, String localToFolderId, Function0 callback);
}
