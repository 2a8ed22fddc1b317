/*
 * Declares the folder operations of the data layer on top of the generic base DAO for FolderObj:
 * lookups by local or global id, walks over parent and child folders, trash moves, sharing and the
 * server-upload steps. Results come back as plain values, as RxJava Observable or Completable
 * streams, or as Realm objects and queries tied to a Realm the caller passes in. Several
 * operations report completion through a Kotlin Function0 callback instead of a return value.
 */
package co.lorretia.note.db.dao;

import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.FolderObj;

import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Instances come from DaoProvider.getFolderObjDao, which keeps one per workspace key.
 */
public interface FolderObjDao extends DaoBase<FolderObj> {

    String getDefaultFolder();

    String getWidgetFolder(int widgetID);

    Observable<String> shareFolder(String localFolderId);

    Observable<String> unShareFolder(String localFolderId);

    FolderObj getTrashFolder();

    /**
     * Takes the folders as objects rather than ids and returns a Completable, so the caller learns
     * of completion or failure through the stream.
     */
    Completable invalidateFoldersTrashParent(List<FolderObj> originalFolderIds, List<FolderObj> partialDeleteFolders);

    String getFolderPathInTrash(String localId);

    ArrayList<String> getFullParentFolderPathArray(String localFolderId);

    ArrayList<String> getFullParentFolderPathArrayWithExcludeCurrentFolder(String localFolderId);

    /**
     * Writes parent local ids into the list the caller supplies rather than returning a new one;
     * the caller also passes the starting recursionCount.
     */
    void fillFolderParents(String localId, int recursionCount, List<String> localParentIds);

    /**
     * Like fillFolderParents, results go into parentTree, which the caller owns.
     */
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
     * Completion is signalled through the Function0 callback; the overload further down has the
     * same shape without the isForce flag.
     */
    void moveFolders(String localFromFolderId, String localToFolderId, boolean isForce, Function0 callback);

    List<FolderObj> getCustomUserFolders();

    List<FolderObj> getSubFoldersLite(String localFolderId);

    List<String> getErasedFromTrashFoldersForUploadOnServer();

    /**
     * Completion is reported through the callback rather than a return value.
     */
    void callAfterUploadErasedFromTrashFoldersOnServerI(Function0 callback);

    List<AbstractNote> getUpdatedFoldersForUploadOnServer();

    void callAfterUploadExistFoldersOnServerI();

    /**
     * The three-argument form lets the caller choose the id of the new folder; the two-argument
     * form leaves it to the implementation.
     */
    FolderObj create(String name, String parentId, String id);

    FolderObj create(String name, String parentId);

    SyncFolderEntity convertToSyncFolderEntity(FolderObj folderObj);

    Completable createImportantForWorkFolders();

    long getAvailableFoldersCount();

    long getFolderChildesCount(String localFolderID);

    void moveFolders(String localFromFolderId, String localToFolderId, Function0 callback);

    /* Folder operations of the folders, trash and search screens */

    /** Makes (or brings up to date) the "My notes" and trash folders of the account. */
    void createImportantForWorkFoldersI();

    void createFolderFromFoldersI(FolderObj folderObj);

    /**
     * Looks up by global id, while several methods above take local ids.
     */
    FolderObj get(String globalId);

    boolean isContain(String globalId);

    /** The stored folder itself, to change in the caller's transaction on realm. */
    FolderObj getR(Realm realm, String globalId);

    /**
     * Returns a query rather than results, bound to the given Realm, so it can only be run on that
     * Realm's thread and before the Realm is closed.
     */
    RealmQuery<FolderObj> getUserFoldersR(Realm realm);

    List<FolderObj> getRootFolders();

    long getFolderSubfoldersCount(String folderGlobalId);

    long getFolderNotTempNotesCount(String folderId);

    int getFolderLevel(String folderId);

    List<FolderToolbarObj> getExpandedFolderToolbarObjItems();

    List<FolderToolbarObj> getExpandedFolderToolbarObjItems(boolean withAllNotesItem);

    List<FolderToolbarObj> getExpandedFolderToolbarObjItems(String parentId);

    /**
     * Reads through the Realm the caller passes in; the other overloads take a parent id or a flag
     * for an all-notes entry.
     */
    List<FolderToolbarObj> getExpandedFolderToolbarObjItems(Realm realm);

    List<FolderObj> searchFolders(String folderName);

    boolean checkIfMyNotesFolder(String globalId);

    boolean checkIfSubFolderExistInFolder(String folderName, String parentId);

    boolean checkIfCanGetSharedLinkFolder(String globalId);

    void createFolderShortcut(String folderGlobalId);

    void updateFolderColorI(String globalId, String color);

    void renameFolderFromFoldersI(String globalId, String newName);

    void disableNeedSyncForAllFoldersI();

    void transitOfflineAccountDataToAuthAccountI();

    String getAvailableForRestoreFolderParentId(String folderId);

    boolean checkIfFolderInTrash(String folderId);

    void moveFolderToTrashI(String folderId);

    void restoreFolderFromTrashI(String folderId);

    void restoreAllFoldersFromTrashI();

    void eraseFolderFromTrashI(String folderId);

    void emptyTrashI();

    void moveMyNotesDataToTrashI();

    void restoreMyNotesDataFromTrashI(long timeInSeconds);
}
