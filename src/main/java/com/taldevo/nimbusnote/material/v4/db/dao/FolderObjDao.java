/*
 * Declares the folder data operations: creating the built-in and user folders, lookups and search,
 * parent-path building for toolbars and trash, trash moves and restores, sync upload lists with
 * follow-up calls, widget and default folder settings, and conversion to the SDK's
 * SyncFolderEntity. A few methods take a caller's Realm: getR, getUserFoldersR, one
 * getExpandedFolderToolbarObjItems overload, and the My Notes and trash folder creators.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import com.taldevo.nimbusnote.material.v4.adapters.beans.FolderToolbarObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

public interface FolderObjDao {

    void createMyNotesFolder(Realm r);

    void createTrashFolder(Realm r);
    FolderObj getTrashFolder();

    void createImportantForWorkFoldersI();

    void updateFoldersFromMigrationI(List<FolderObj> folders);

    void updateFolderFromMigrationSyncLogI(FolderObj foldersObj);

    void createFolderFromFoldersI(FolderObj folderObj);

    /**
     * Returns a RealmQuery rather than results, so callers can add conditions before running it on
     * the Realm they passed.
     */
    RealmQuery<FolderObj> getUserFoldersR(Realm r);

    FolderObj create(String title, String parentId);

    FolderObj create(String title, String parentId, String globalId);

    FolderObj get(String globalId);
    FolderObj getR(Realm r, String globalId);

    boolean checkIfMyNotesFolder(String noteParentId);

    List<FolderObj> getSubFoldersLite(String parentId);

    boolean checkIfSubFolderExistInFolder(String folderGlobalId, String title);

    void updateFolderColorI(String folderGlobalId, String numColor);

    void emptyTrashI();

    List<FolderObj> getRootFolders();

    /**
     * Read by int widget id; setWidgetFolder takes the same kind of id plus a folder id string.
     */
    String getWidgetFolder(int widgetId);

    /**
     * Returns void, so any output goes into the caller-supplied parents list; pass a list the
     * caller can read afterwards.
     */
    void fillFolderParents(String startingParentId, int folderLevel, List<String> parents);

    /**
     * Also void; its output likewise can only reach the caller through the folderParents list,
     * here typed as ArrayList.
     */
    void fillParentTree(String startingParentId, ArrayList<String> folderParents);

    List<FolderToolbarObj> getExpandedFolderToolbarObjItems(boolean exceptTrash);
    /**
     * Overload taking a Realm instead of the exceptTrash flag; the argument type decides which one
     * a call binds to.
     */
    List<FolderToolbarObj> getExpandedFolderToolbarObjItems(Realm r);

    ArrayList<String> getFullParentFolderPathArrayWithExcludeCurrentFolder(String currentFolderId);
    ArrayList<String> getFullParentFolderPathArray(String currentFolderId);

    List<FolderObj> getRefineFoldersSearchList();

    List<FolderObj> searchFolders(String query);

    List<FolderObj> getQueryFolders(String query);

    void moveFolderToTrashI(String folderId);

    void restoreFolderFromTrashI(String folderId);

    void restoreAllFoldersFromTrashI();

    /**
     * This and getFolderLevel take the same pathInTrashBeforeDeletion string.
     */
    String getFolderPathInTrash(String pathInTrashBeforeDeletion);

    int getFolderLevel(String pathInTrashBeforeDeletion);

    void restoreMyNotesDataFromTrashI(long syncDate);

    void moveMyNotesDataToTrashI();

    void transitOfflineAccountDataToAuthAccountI();

    void invalidateUserAllFoldersIsMaybeInTrashStatusI();

    void updateFoldersDownloadedFromServerI(List<FolderObj> foldersFromServer);

    void disableNeedSyncForAllFoldersI();

    void callAfterUploadExistFoldersOnServerI();

    void callAfterUploadErasedFromTrashFoldersOnServerI();

    List<AbstractNote> getUpdatedFoldersForUploadOnServer();

    List<String> getErasedFromTrashFoldersForUploadOnServer();

    boolean isAvailableFoldersForSync();

    long getAvailableFoldersCount();

    void deleteRemovedItemsDownloadedFromServerI(List<String> foldersGlobalIds);

    void renameFolderFromFoldersI(String folderGlobalId, String newTitle);

    long getFolderNotTempNotesCount(String folderId);

    long getFolderSubfoldersCount(String folderId);

    boolean checkIfFolderExist(String folderId);
    boolean checkIfFolderInTrash(String folderId);

    void eraseFolderFromTrashI(String folderId);

    boolean checkIfCanGetSharedLinkFolder(String folderId);

    /**
     * The result arrives through an RxJava Observable, so nothing reaches the caller until it
     * subscribes.
     */
    Observable<String> sharedFolder(String folderId);

    String getDefaultFolder();

    void setWidgetFolder(int appWidgetId, String id);

    String getAvailableForRestoreFolderParentId(String folderParentId);

    void setDefaultFolder(String id);

    SyncFolderEntity convertToSyncFolderEntity(FolderObj folderObj);
}
