/*
 * Keeps the app's folder tree in the local Realm store, scoped to the signed-in account, and
 * tracks each folder's sync and trash state for upload to the Nimbus server. Every query starts
 * from getUserFoldersR, which filters by the account's unique user name. Reads return detached
 * copies, trimmed clones or plain ids; writes change managed objects inside DBInjector.exec and
 * persist them with copyToRealmOrUpdate. Trashing keeps the old parent in rootParentId so a
 * restore can return the folder there. Emptying the trash moves folders under ERASED_FROM_TRASH
 * with needSync set, and they are deleted locally only after the erase has been uploaded.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import ablack13.blackhole_core.utils.generator.IdGenerator;

import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.beans.FolderToolbarObj;
import com.taldevo.nimbusnote.material.v4.db.DBInjector;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.sync.ConnectionChecker;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoConnectionException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.OnlyWifiConnectionException;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortTypeUtil;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private implementation of FolderObjDao. It holds no fields; the Realm comes from
 * App.realm() on each call, and the note side is reached through DaoProvider.getNoteObjDao().
 */
class FolderObjDaoImpl implements FolderObjDao {


    @Override
    public FolderObj create(String folderName, String parentGlobalId) {
        // Passes null for the custom id, so the three-argument overload generates a new folder id.
        return create(folderName, parentGlobalId, null);
    }

    @Override
    public FolderObj create(String folderName,
                            String parentGlobalId,
                            String specifyGenerateCustomGlobalId) {

        // A caller-supplied id wins; the built-in folders use it to get the fixed ids "default"
        // and "trash".
        String generatedId = specifyGenerateCustomGlobalId == null ? IdGenerator.get(IdGenerator.ID.FOLDER) : specifyGenerateCustomGlobalId;
        FolderObj folderObj = new FolderObj();

        // A new user folder starts as pending upload and not yet on the server. The built-in
        // folders clear needSync right after creation.
        folderObj.realmSet$needSync(true);

        folderObj.realmSet$globalId(generatedId);
        folderObj.realmSet$parentId(parentGlobalId);
        folderObj.realmSet$rootParentId(null);

        folderObj.realmSet$index(0L);

        folderObj.realmSet$type("folder");

        folderObj.realmSet$existOnServer(false);

        folderObj.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());

        folderObj.setTitle(folderName);

        // dateAdded, dateUpdated and syncDate all share one timestamp, so a fresh folder has no
        // edit newer than its creation.
        folderObj.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds());
        folderObj.realmSet$dateUpdated(folderObj.realmGet$dateAdded());
        folderObj.realmSet$syncDate(folderObj.realmGet$dateAdded());

        folderObj.realmSet$onlyOffline(false);

        // Inherits trash state from the parent chain, so a folder created anywhere below a trashed
        // folder starts hidden from normal lists.
        folderObj.realmSet$isMaybeInTrash(checkIfFolderInTrash(parentGlobalId));

        // The object is unmanaged and not yet stored; the caller must persist it, as
        // createMyNotesFolder and createTrashFolder do through update.
        return folderObj;

    }

    private Realm getRealmInstance() {
        return App.realm();
    }

    // The shared instance from App.realm() is left open.
    private void closeRealmInstance(Realm realm) {
    }

    @Override
    public FolderObj get(String globalId) {

        // Returns a detached copy that can be read outside the Realm's thread or transaction.
        // Returns null when no folder of the current account has this id.
        FolderObj folderObj;
        Realm realm = getRealmInstance();

        // A null id is replaced before the query because equalTo is given a non-null string here.
        globalId = globalId == null ? "" : globalId;

        folderObj = getUserFoldersR(realm).equalTo("globalId", globalId)
                .findFirst();

        if (isValid(folderObj)) {
            folderObj = copyFromDB(realm, folderObj);
        }
        closeRealmInstance(realm);

        return folderObj;

    }

    /**
     * Unlike get, this returns the live managed object or null. Changes to it must happen inside
     * DBInjector.exec, and it is only usable while the Realm stays open.
     */
    @Override
    public FolderObj getR(Realm realm, String globalId) {
        globalId = globalId == null ? "" : globalId;
        return getUserFoldersR(realm).equalTo("globalId", globalId).findFirst();
    }

    private boolean isValid(FolderObj folderObj) {
        return folderObj != null && folderObj.isValid();
    }

    private FolderObj copyFromDB(Realm realm, FolderObj folderObj) {
        return realm.copyFromRealm(folderObj);
    }

    private List<FolderObj> copyFromDB(Realm realm, RealmResults<FolderObj> folderObj) {
        return realm.copyFromRealm(folderObj);
    }

    /**
     * Sharing needs three things: the folder is already on the server, the user is signed in, and
     * ConnectionChecker allows a connection. A missing folder returns false.
     */
    @Override
    public boolean checkIfCanGetSharedLinkFolder(String globalId) {
        boolean canShared;
        Realm realm = getRealmInstance();
        boolean isUserAuthorize = NimbusSDK.getAccountManager().isAuthorized();
        FolderObj folderObj = getR(realm, globalId);
        canShared = false;
        if (isValid(folderObj)) {
            if (folderObj.realmGet$existOnServer()) {
                try {
                    boolean isAvailableConnection = ConnectionChecker.canConnect();
                    canShared = isUserAuthorize && isAvailableConnection;
                } catch (OnlyWifiConnectionException | NoConnectionException e) {
                    canShared = false;
                }
            }
        }
        closeRealmInstance(realm);
        return canShared;
    }

    /**
     * Runs the share request off the main thread and emits the link found under this folder's id
     * in the map the API returns. Results are delivered on the Android main thread for UI use.
     */
    @Override
    public Observable<String> sharedFolder(String globalId) {
        return ObservableCompat.getAsync()
                .flatMap(integer -> NimbusSDK.getApi().shareNotes(globalId))
                .map(stringStringMap -> stringStringMap.containsKey(globalId) ? stringStringMap.get(globalId) : null)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The My Notes folder is recognised only by its fixed id "default", the id createMyNotesFolder
     * gives it.
     */
    @Override
    public boolean checkIfMyNotesFolder(String globalId) {
        return "default".equals(globalId);
    }

    /**
     * Reports whether the given parent already has a direct child with exactly this title, which
     * lets callers refuse duplicate names. The count check avoids building results when nothing
     * matches.
     */
    @Override
    public boolean checkIfSubFolderExistInFolder(String folderName, String folderGlobalId) {
        boolean exist = false;
        Realm realm = getRealmInstance();
        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .equalTo("parentId", folderGlobalId)
                .equalTo("title", folderName);

        if (folderObjRealmQuery.count() > 0) {
            RealmResults<FolderObj> folderObjs = folderObjRealmQuery.findAll();
            for (FolderObj o : folderObjs) {
                // The title is compared again in Java with String.equals, so a match requires the
                // exact same characters.
                if (folderName.equals(o.getTitle())) {
                    exist = true;
                    break;
                }
            }
        }
        closeRealmInstance(realm);

        return exist;
    }

    /**
     * copyToRealmOrUpdate inserts or overwrites by primary key, so passing an unmanaged copy from
     * get writes every one of its fields back. It has to run inside a write transaction.
     */
    private void update(Realm realm, FolderObj newFolderObj) {
        realm.copyToRealmOrUpdate(newFolderObj);
    }

    private void update(Realm realm, List<FolderObj> newFolderObjs) {
        realm.copyToRealmOrUpdate(newFolderObjs);
    }

    /**
     * Ensures the My Notes folder exists for the current account. It must run inside a transaction
     * on the given Realm, as createImportantForWorkFoldersI does.
     */
    @Override
    public void createMyNotesFolder(Realm realm) {

        // get returns a detached copy, so changes below affect the database only through the
        // update call at the end.
        FolderObj folderObj = get("default");

        String title = AppConf.get().getDefaultMyNotesFolderTitle();


        // On first creation the folder is made with needSync false, so the built-in folder is not
        // queued as a new upload.
        if (folderObj == null) {

            folderObj = create(App.getGlobalAppContext().getString(R.string.my_notes), "root", "default");
            folderObj.realmSet$needSync(false);

        }

        // The user name and title are reapplied even for an existing folder. The title set at
        // creation is replaced by the one AppConf holds.
        folderObj.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        folderObj.setTitle(title);

        update(realm, folderObj);
    }

    /**
     * Same pattern as createMyNotesFolder. The trash folder gets the fixed id "trash" and the
     * parent "JESUS_CHRIST", which keeps it out of the "root" listings and the upload queries.
     */
    @Override
    public void createTrashFolder(Realm realm) {

        FolderObj folderObj = get("trash");

        if (folderObj == null) {

            folderObj = create(App.resources().getString(R.string.trash), "JESUS_CHRIST", "trash");
            folderObj.realmSet$needSync(false);

        }

        // The title is reset from the string resources on every call.
        folderObj.setTitle(App.resources().getString(R.string.trash));
        folderObj.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());

        update(realm, folderObj);

    }

    private RealmQuery<FolderObj> getAllFoldersR(Realm realm) {
        return realm.where(FolderObj.class);
    }

    /**
     * Every account-scoped query in this class starts here. Folders stored under another user name
     * stay invisible until transitOfflineAccountDataToAuthAccountI renames them.
     */
    @Override
    public RealmQuery<FolderObj> getUserFoldersR(Realm realm) {
        final String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllFoldersR(realm)
                .equalTo("uniqueUserName", uniqueUserName);
    }

    @Override
    public List<FolderToolbarObj> getExpandedFolderToolbarObjItems(boolean fillFirstItemAsMyNotesFolder) {

        Realm realm = getRealmInstance();
        List<FolderToolbarObj> result = new ArrayList<>();

        List<FolderToolbarObj> allFolderToolbarObj = fillExpandedAllFolderToolbarObjItems(realm, "root", result, 0);

        if (fillFirstItemAsMyNotesFolder) {
            allFolderToolbarObj.add(0, FolderToolbarObj.create(
                    App.getGlobalAppContext().getString(R.string.text_all_notes),
                    0,
                    "ALL_NOTES",
                    "root"));
        }

        closeRealmInstance(realm);

        return allFolderToolbarObj;
    }

    @Override
    public List<FolderToolbarObj> getExpandedFolderToolbarObjItems(Realm realm) {
        List<FolderToolbarObj> result = new ArrayList<>();

        List<FolderToolbarObj> allFolderToolbarObj = fillExpandedAllFolderToolbarObjItems(realm, "root", result, 0);

        return allFolderToolbarObj;
    }

    @Override
    public List<FolderObj> getRootFolders() {
        return getSubFoldersLite("root");
    }

    /**
     * Takes the first child of "JESUS_CHRIST", which createTrashFolder sets up as the trash
     * folder. If that folder was never created, get(0) on the empty list throws.
     */
    @Override
    public FolderObj getTrashFolder() {
        return getSubFoldersLite("JESUS_CHRIST").get(0);
    }

    /**
     * Returns lightweight clones of a parent's direct children in the user's folder sort order.
     * Only the id, parent id, trash flag, color and title are copied; every other field keeps its
     * default.
     */
    @Override
    public List<FolderObj> getSubFoldersLite(String parentId) {
        List<FolderObj> itemObjs = new ArrayList<>();

        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortType = SortTypeUtil.getFoldersSortType();

        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .equalTo("parentId", parentId);

        if (folderObjRealmQuery.count() > 0) {

            RealmResults<FolderObj> folderObjs = folderObjRealmQuery.findAllSorted(
                    sortType.getFieldNames(),
                    sortType.getSortOrders());

            for (FolderObj o : folderObjs) {
                FolderObj clone = new FolderObj();
                clone.realmSet$globalId(o.realmGet$globalId());
                clone.realmSet$parentId(o.realmGet$parentId());
                clone.realmSet$isMaybeInTrash(o.realmGet$isMaybeInTrash());

                clone.setColorInt(o.getColorInt());
                clone.setTitle(o.getTitle());
                itemObjs.add(clone);
            }
        }

        closeRealmInstance(realm);

        return itemObjs;
    }

    /**
     * Case-insensitive substring search on titleInsensitive. It leaves out erased folders, folders
     * flagged as in the trash, and direct children of the trash folder, and returns detached
     * copies.
     */
    @Override
    public List<FolderObj> searchFolders(String folderName) {
        SortTypeUtil.Item sortType = SortTypeUtil.getFoldersSortType();
        folderName = folderName.toLowerCase();
        Realm realm = getRealmInstance();
        RealmQuery<FolderObj> childFolderObjRealmQuery = getUserFoldersR(realm)
                .contains("titleInsensitive", folderName, Case.INSENSITIVE)
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("isMaybeInTrash", false)
                .notEqualTo("parentId", "trash");
        RealmResults<FolderObj> childFolderObjs = childFolderObjRealmQuery.findAllSorted(
                sortType.getFieldNames(),
                sortType.getSortOrders());

        return copyFromDB(realm, childFolderObjs);
    }

    /**
     * Marks the folder for upload, stamps syncDate and sets the new color. An unknown id changes
     * nothing.
     */
    @Override
    public void updateFolderColorI(String globalFolderId, String color) {
        Realm realm = getRealmInstance();
        FolderObj folderObj = getR(realm, globalFolderId);

        if (isValid(folderObj)) {
            DBInjector.exec(realm, () -> {
                folderObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                folderObj.realmSet$needSync(true);
                folderObj.setColor(color);
                update(realm, folderObj);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Depth-first pre-order walk: each folder is added and then its children, one level deeper.
     * Example: root holds A (with child A1) and B, so the list is A(0), A1(1), B(0). Trashed
     * folders and their subtrees are skipped through the isMaybeInTrash filter.
     */
    private List<FolderToolbarObj> fillExpandedAllFolderToolbarObjItems(Realm realm,
                                                                        String parentFolderGlobalId,
                                                                        List<FolderToolbarObj> itemsAccumulator,
                                                                        int hierarchyLevel) {
        SortTypeUtil.Item sortType = SortTypeUtil.getFoldersSortType();
        RealmResults<FolderObj> childFolderObjs = getUserFoldersR(realm)
                .equalTo("parentId", parentFolderGlobalId)
                .equalTo("isMaybeInTrash", false)
                .findAllSorted(
                        sortType.getFieldNames(),
                        sortType.getSortOrders());

        if (childFolderObjs.size() > 0) {
            for (FolderObj childFolderObj : childFolderObjs) {
                // The ancestor id list starts with the direct parent and is topped up by
                // fillFolderParents until it holds hierarchyLevel ids. Example: a folder at level
                // 2 under B under A gets [B, A], nearest first.
                List<String> folderParentGlobalIds = new ArrayList<>();
                folderParentGlobalIds.add(childFolderObj.realmGet$parentId());
                fillFolderParents(childFolderObj.realmGet$parentId(), hierarchyLevel, folderParentGlobalIds);

                FolderToolbarObj toolbarObj = FolderToolbarObj.convertFromFolderObj(
                        childFolderObj,
                        hierarchyLevel,
                        folderParentGlobalIds.toArray(new String[folderParentGlobalIds.size()])
                );


                itemsAccumulator.add(toolbarObj);
                fillExpandedAllFolderToolbarObjItems(
                        realm,
                        childFolderObj.realmGet$globalId(),
                        itemsAccumulator,
                        (hierarchyLevel + 1));
            }
        }


        return itemsAccumulator;
    }

    /**
     * Counts only direct children, not the whole subtree.
     */
    @Override
    public long getFolderSubfoldersCount(String folderGlobalId) {
        long count = 0;
        Realm realm = getRealmInstance();
        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .equalTo("parentId", folderGlobalId);
        count = folderObjRealmQuery.count();
        closeRealmInstance(realm);

        return count;
    }

    @Override
    public void fillFolderParents(String folderGlobalId, int endHierarchyLevel, List<String> folderParentGlobalIds) {
        Realm realm = getRealmInstance();
        fillFolderParents(realm, folderGlobalId, endHierarchyLevel, folderParentGlobalIds);
        closeRealmInstance(realm);
    }

    /**
     * Adds one more ancestor id per call until the list size reaches endHierarchyLevel, or until
     * the id has no folder for the current account. Example: at level 2 the list [B] gets B's
     * parent A appended, the size becomes 2, and the recursion stops.
     */
    private List<String> fillFolderParents(Realm realm,
                                           String folderGlobalId,
                                           int endHierarchyLevel,
                                           List<String> folderParentGlobalIds) {
        if (folderParentGlobalIds.size() != endHierarchyLevel) {
            FolderObj folderObj = getR(realm, folderGlobalId);
            if (isValid(folderObj)) {
                if (!folderObj.realmGet$parentId().equalsIgnoreCase("root") ||
                        !folderObj.realmGet$parentId().equalsIgnoreCase("JESUS_CHRIST")) {
                    folderParentGlobalIds.add(folderObj.realmGet$parentId());
                    folderParentGlobalIds = fillFolderParents(realm,
                                    folderObj.realmGet$parentId(),
                                    endHierarchyLevel,
                                    folderParentGlobalIds);
                }
            }
        }
        return folderParentGlobalIds;
    }

    /**
     * Like searchFolders, but it lowercases the query and matches titleInsensitive with Realm's
     * default case setting. It does not exclude folders whose parent is ERASED_FROM_TRASH.
     */
    @Override
    public List<FolderObj> getQueryFolders(String query) {
        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortType = SortTypeUtil.getFoldersSortType();

        query = query.toLowerCase();
        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .contains("titleInsensitive", query)
                .equalTo("isMaybeInTrash", false)
                .notEqualTo("parentId", "trash");


        RealmResults<FolderObj> folderObjs = folderObjRealmQuery.findAllSorted(
                sortType.getFieldNames(),
                sortType.getSortOrders());

        List<FolderObj> toReturn = copyFromDB(realm, folderObjs);
        closeRealmInstance(realm);

        return toReturn;
    }

    /**
     * Returns detached copies of top-level folders only, meaning direct children of "root", in the
     * user's sort order.
     */
    @Override
    public List<FolderObj> getRefineFoldersSearchList() {
        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortType = SortTypeUtil.getFoldersSortType();

        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .equalTo("parentId", "root");

        RealmResults<FolderObj> folderObjs = folderObjRealmQuery.findAllSorted(
                sortType.getFieldNames(),
                sortType.getSortOrders());

        List<FolderObj> toReturn = copyFromDB(realm, folderObjs);
        closeRealmInstance(realm);

        return toReturn;
    }

    /**
     * Maps the stored folder to the upload entity. Local state such as needSync, existOnServer,
     * syncDate and isMaybeInTrash is not sent.
     */
    @Override
    public SyncFolderEntity convertToSyncFolderEntity(FolderObj folderObj) {
        SyncFolderEntity folderEntity = new SyncFolderEntity();
        folderEntity.global_id = folderObj.realmGet$globalId();
        folderEntity.parent_id = folderObj.realmGet$parentId();
        folderEntity.root_parent_id = folderObj.realmGet$rootParentId();
        folderEntity.index = folderObj.realmGet$index();
        folderEntity.date_added_user = folderObj.realmGet$dateAdded();
        folderEntity.date_updated_user = folderObj.realmGet$dateUpdated();
        folderEntity.type = folderObj.realmGet$type();
        folderEntity.title = folderObj.getTitle();
        folderEntity.color = folderObj.getColor();

        return folderEntity;
    }


    /**
     * True when any folder of the account waits for upload. Only children of "JESUS_CHRIST" are
     * excluded, so erased folders still pending count too.
     */
    @Override
    public boolean isAvailableFoldersForSync() {
        Realm realm = getRealmInstance();
        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .equalTo("needSync", true)
                .notEqualTo("parentId", "JESUS_CHRIST");

        boolean available = folderObjRealmQuery.count() != 0;

        closeRealmInstance(realm);

        return available;
    }

    @Override
    public void setDefaultFolder(String folderGlobalId) {
        AppConf.get().setDefaultFolder(folderGlobalId);
    }

    @Override
    public String getDefaultFolder() {
        return AppConf.get().getDefaultFolder();
    }

    @Override
    public String getWidgetFolder(int widgetFolderId) {
        return AppConf.get().getDefaultWidgetFolder(widgetFolderId);
    }

    @Override
    public void setWidgetFolder(int widgetFolderId, String folderId) {
        AppConf.get().setDefaultWidgetFolder(widgetFolderId, folderId);
    }

    /**
     * Fills the list with the ids of every ancestor, topmost first. The recursion runs before each
     * add, so the deepest call appends first. Example: for C under B under A under root, the list
     * becomes [root, A, B], provided no folder has the id root.
     */
    @Override
    public void fillParentTree(String folderId, ArrayList<String> folderParentGlobalIds) {
        Realm realm = getRealmInstance();
        FolderObj folderObj = getR(realm, folderId);

        if (isValid(folderObj)) {
            String parentId = folderObj.realmGet$parentId();
            fillParentTree(realm, parentId, folderParentGlobalIds);
            folderParentGlobalIds.add(parentId);
        }

        closeRealmInstance(realm);
    }

    private void fillParentTree(Realm realm, String folderId, ArrayList<String> folderParentGlobalIds) {
        FolderObj folderObj = getR(realm, folderId);

        if (isValid(folderObj)) {
            String parentId = folderObj.realmGet$parentId();
            fillParentTree(realm, parentId, folderParentGlobalIds);
            folderParentGlobalIds.add(parentId);
        }
    }

    /**
     * Returns the titles from the topmost reachable ancestor down to this folder, itself included.
     * The folder must exist, since its id is read from the looked-up object.
     */
    @Override
    public ArrayList<String> getFullParentFolderPathArray(String folderId) {
        Realm realm = getRealmInstance();

        FolderObj folderObj = getR(realm, folderId);
        ArrayList<String> fullFolderPath = new ArrayList<>();
        fillFoldersPath(realm, folderObj.realmGet$globalId(), fullFolderPath);

        closeRealmInstance(realm);

        return fullFolderPath;
    }

    /**
     * Same path without the current folder's own title: the walk starts from its parent.
     */
    @Override
    public ArrayList<String> getFullParentFolderPathArrayWithExcludeCurrentFolder(String folderId) {
        Realm realm = getRealmInstance();

        FolderObj folderObj = getR(realm, folderId);
        ArrayList<String> fullFolderPath = new ArrayList<>();
        fillFoldersPathWithExclude(realm, folderObj.realmGet$globalId(), fullFolderPath);

        closeRealmInstance(realm);

        return fullFolderPath;
    }

    private void fillFoldersPathWithExclude(Realm realm, String folderId, ArrayList<String> fullFolderPath) {
        FolderObj folderObj = getR(realm, folderId);

        if (isValid(folderObj)) {
            if (!folderObj.realmGet$globalId().equals("root") ||
                    !folderObj.realmGet$globalId().equals("JESUS_CHRIST")) {
                fillFoldersPath(realm, folderObj.realmGet$parentId(), fullFolderPath);
            }
        }
    }

    /**
     * Recurses to the parent before adding this title, so titles come out top-down. The walk stops
     * at the first id with no folder for the current account.
     */
    private void fillFoldersPath(Realm realm, String folderId, ArrayList<String> fullFolderPath) {
        FolderObj folderObj = getR(realm, folderId);

        if (isValid(folderObj)) {
            if (!folderObj.realmGet$globalId().equals("root") ||
                    !folderObj.realmGet$globalId().equals("JESUS_CHRIST")) {
                fillFoldersPath(realm, folderObj.realmGet$parentId(), fullFolderPath);
                fullFolderPath.add(folderObj.getTitle());
            }
        }
    }

    /**
     * Counts the steps up to a folder whose parent is "root" or "JESUS_CHRIST". Example: A under
     * root gives 0, A1 under A gives 1. Every folder on the chain must exist for the loop to end
     * normally.
     */
    @Override
    public int getFolderLevel(String folderId) {

        int level = 0;
        Realm realm = getRealmInstance();
        FolderObj folderObj = getR(realm, folderId);
        String parentId;

        while (true) {
            parentId = folderObj.realmGet$parentId();
            if (parentId.equals("root") || parentId.equals("JESUS_CHRIST")) {
                break;
            } else {
                folderObj = getR(realm, parentId);
                level++;
            }
        }

        closeRealmInstance(realm);

        return level;
    }

    @Override
    public long getFolderNotTempNotesCount(String folderId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        return noteObjDao.getFolderNotTempNotesCount(folderId);
    }

    /**
     * Deletes each listed folder with its notes and its whole subtree. A null or empty list does
     * nothing.
     */
    private void deleteFoldersAndAllDataOnDevice(Realm realm, List<String> foldersIds) {
        if (foldersIds != null && foldersIds.size() > 0) {
            for (String folderId : foldersIds) {
                deleteFolderAndAllDataFromDevice(realm, folderId);
            }
        }
    }

    /**
     * The folder row is deleted before its children are queried. That still works because the
     * children keep the deleted folder's id in parentId. Notes of each folder are removed through
     * the note DAO.
     */
    private void deleteFolderAndAllDataFromDevice(Realm realm, String folderId) {
        FolderObj folderObj = getR(realm, folderId);

        if (isValid(folderObj)) {
            getUserFoldersR(realm).equalTo("globalId", folderId).findFirst().deleteFromRealm();

            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.deleteFolderNotesAndAllDataFromDevice(realm, folderId);

            RealmResults<FolderObj> subfolderObjs = getUserFoldersR(realm).equalTo("parentId", folderId).findAll();

            if (subfolderObjs.size() > 0) {
                for (FolderObj s : subfolderObjs) {
                    deleteFolderAndAllDataFromDevice(realm, s.realmGet$globalId());
                }
            }
        }
    }

    /**
     * Collects folders marked needSync, excluding the built-in trash and erased folders, and
     * converts them to sync entities in sort order. blockingGet makes it synchronous, and the raw
     * cast widens the list to AbstractNote.
     */
    @Override
    public List<AbstractNote> getUpdatedFoldersForUploadOnServer() {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item sortType = SortTypeUtil.getFoldersSortType();
        List<AbstractNote> mFoldersList = (List) Observable.fromIterable(getUserFoldersR(realm)
                        .notEqualTo("parentId", "JESUS_CHRIST")
                        .notEqualTo("parentId", "ERASED_FROM_TRASH")
                        .equalTo("needSync", true)
                        .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders())
        )
                .map(this::convertToSyncFolderEntity)
                .toList()
                .blockingGet();

        closeRealmInstance(realm);
        return mFoldersList;
    }

    /**
     * Lists ids of erased folders that existed on the server and still need the erase uploaded.
     * Erased folders never uploaded are not included.
     */
    @Override
    public List<String> getErasedFromTrashFoldersForUploadOnServer() {
        Realm realm = getRealmInstance();
        List<String> list = Observable.fromIterable(getUserFoldersR(realm)
                        .equalTo("parentId", "ERASED_FROM_TRASH")
                        .equalTo("existOnServer", true)
                        .equalTo("needSync", true)
                        .findAll())
                .map(FolderObj::realmGet$globalId)
                .toList()
                .blockingGet();

        closeRealmInstance(realm);
        return list;
    }

    /**
     * To be called after the upload from getUpdatedFoldersForUploadOnServer. It applies the same
     * filter and marks those folders as on the server and no longer pending.
     */
    @Override
    public void callAfterUploadExistFoldersOnServerI() {
        Realm realm =  getRealmInstance();
        try {
            DBInjector.exec(realm, () -> {
                RealmResults<FolderObj> mFoldersList = getUserFoldersR(realm)
                        .equalTo("needSync", true)
                        .notEqualTo("parentId", "JESUS_CHRIST")
                        .notEqualTo("parentId", "ERASED_FROM_TRASH")
                        .findAll();

                for (FolderObj f : mFoldersList) {
                    f.realmSet$existOnServer(true);
                    f.realmSet$needSync(false);
                }

                update(realm, mFoldersList);
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        closeRealmInstance(realm);
    }

    /**
     * After the erase upload succeeds, every folder under ERASED_FROM_TRASH is removed from the
     * device together with its notes and subfolders.
     */
    @Override
    public void callAfterUploadErasedFromTrashFoldersOnServerI() {
        Realm realm = getRealmInstance();

        RealmResults<FolderObj> folderObjs = getUserFoldersR(realm)
                .equalTo("parentId", "ERASED_FROM_TRASH")
                .findAll();

        if (folderObjs.size() > 0) {
            DBInjector.exec(realm, () -> {
                for (FolderObj o : folderObjs) {
                    deleteFolderAndAllDataFromDevice(realm, o.realmGet$globalId());
                }
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Empties the trash in one DBInjector.exec block. Notes go through the note DAO. Each
     * top-level trashed folder moves under ERASED_FROM_TRASH and is marked for upload, so the
     * server learns of the erase, while its descendants and their notes are deleted locally at
     * once.
     */
    @Override
    public void emptyTrashI() {
        Realm realm = getRealmInstance();

        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();

        DBInjector.exec(realm, () -> {
            noteObjDao.emptyTrash(realm);
            RealmResults<FolderObj> trashTopFolderObjs = getUserFoldersR(realm)
                    .equalTo("parentId", "trash")
                    .findAll();

            for (FolderObj trashTopFolderObj : trashTopFolderObjs) {
                trashTopFolderObj.realmSet$parentId("ERASED_FROM_TRASH");
                trashTopFolderObj.realmSet$needSync(true);
                trashTopFolderObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                // rootParentId is cleared because an erased folder can no longer be restored.
                trashTopFolderObj.realmSet$rootParentId(null);

                eraseSubfolders(realm, trashTopFolderObj.realmGet$globalId());
            }

            update(realm, trashTopFolderObjs);
        });

        closeRealmInstance(realm);
    }

    /**
     * Removes every descendant of a folder: notes of each child are deleted, the child's own
     * subtree is erased first, and then this level is deleted in one call.
     */
    private void eraseSubfolders(Realm realm, String folderId) {
        RealmResults<FolderObj> subfolderObjs = getUserFoldersR(realm)
                .equalTo("parentId", folderId)
                .findAll();

        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        for (FolderObj subfolderObj : subfolderObjs) {
            noteObjDao.deleteFolderNotesAndAllDataFromDevice(realm, subfolderObj.realmGet$globalId());
            eraseSubfolders(realm, subfolderObj.realmGet$globalId());
        }

        subfolderObjs.deleteAllFromRealm();
    }

    /**
     * Trashes every direct subfolder of My Notes, each with its subtree, and then the notes in My
     * Notes itself. Each trashed subfolder records "default" in rootParentId.
     */
    @Override
    public void moveMyNotesDataToTrashI() {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            RealmResults<FolderObj> subfolders = getSubfoldersR(realm, "default");

            for (FolderObj subfolder : subfolders) {
                moveFolderToTrash(realm, subfolder.realmGet$globalId());
            }

            DaoProvider.getNoteObjDao().moveFolderNotesToTrash(realm, "default");
        });

        closeRealmInstance(realm);
    }

    /**
     * Brings back what moveMyNotesDataToTrashI moved: folders whose remembered parent is "default"
     * and whose syncDate is at or after the given time. Example: data trashed at 1000 is found
     * with timeInSeconds = 1000, but not with 1001.
     */
    @Override
    public void restoreMyNotesDataFromTrashI(long timeInSeconds) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            RealmResults<FolderObj> subfolders = getUserFoldersR(realm)
                    .equalTo("rootParentId", "default")
                    .greaterThanOrEqualTo("syncDate", timeInSeconds)
                    .findAll();

            for (FolderObj subfolder : subfolders) {
                restoreFolderFromTrash(realm, subfolder.realmGet$globalId());
            }

            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.restoreMyNotesFromTrash(realm, timeInSeconds);
        });

        closeRealmInstance(realm);
    }

    /**
     * Chooses where a trashed folder goes back to. The saved rootParentId is used when that folder
     * exists and is not itself in the trash; otherwise the folder goes to "root". Example: A taken
     * from B goes back under B, unless B was trashed too.
     */
    @Override
    public String getAvailableForRestoreFolderParentId(String folderId) {
        Realm realm = getRealmInstance();
        String parentId = "root";

        FolderObj folderObj = getR(realm, folderId);

        if (isValid(folderObj)) {
            FolderObj parentFolderObj = getR(realm, folderObj.realmGet$rootParentId());

            if (isValid(parentFolderObj)) {
                if (parentFolderObj.realmGet$isMaybeInTrash()) {
                    parentId = "root";
                } else {
                    parentId = parentFolderObj.realmGet$globalId();
                }
            }
        }

        closeRealmInstance(realm);

        return parentId;
    }

    /**
     * Walks up the parent chain until it meets "trash" (true) or reaches "root" or "JESUS_CHRIST"
     * (false). Example: A1 under A, with A in the trash, gives true after two lookups. The id
     * "trash" itself also counts.
     */
    @Override
    public boolean checkIfFolderInTrash(String folderId) {
        Realm realm = getRealmInstance();
        boolean inTrash = false;

        if ("trash".equals(folderId)) {
            inTrash = true;
        } else {

            FolderObj folderObj = getR(realm, folderId);

            if (isValid(folderObj)) {
                while (folderObj != null && folderObj.isValid()) {
                    if ("trash".equals(folderObj.realmGet$parentId())) {
                        inTrash = true;
                        break;
                    }

                    if ("JESUS_CHRIST".equals(folderObj.realmGet$parentId()) || "root".equals(folderObj.realmGet$parentId())) {
                        break;
                    }

                    folderObj = getR(realm, folderObj.realmGet$parentId());
                }
            }

            closeRealmInstance(realm);
        }

        return inTrash;
    }

    @Override
    public void restoreAllFoldersFromTrashI() {
        Realm realm = getRealmInstance();

        // Ascending dateAdded restores earlier-created folders first. Because the restore target
        // depends on whether the saved parent is still in the trash, restoring that parent first
        // lets a child go back under it rather than to root.
        DBInjector.exec(realm, () -> {
            RealmResults<FolderObj> folderObjs = getUserFoldersR(realm)
                    .equalTo("parentId", "trash")
                    .findAllSorted("dateAdded", Sort.ASCENDING);

            for (FolderObj folderObj : folderObjs) {
                restoreFolderFromTrash(realm, folderObj.realmGet$globalId());
            }

            DaoProvider.getNoteObjDao().restoreFolderNotesFromTrash(realm, "trash");
        });

        closeRealmInstance(realm);
    }

    @Override
    public void moveFolderToTrashI(String folderId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            moveFolderToTrash(realm, folderId);
        });

        closeRealmInstance(realm);
    }

    /**
     * Only the chosen folder is re-parented to "trash", and its old parent is kept in
     * rootParentId. Descendants keep their parents and just get isMaybeInTrash set, along with all
     * of their notes.
     */
    private void moveFolderToTrash(Realm realm, String folderId) {
        FolderObj folderObj = getR(realm, folderId);
        if (isValid(folderObj)) {

            folderObj.realmSet$rootParentId(folderObj.realmGet$parentId());
            folderObj.realmSet$parentId("trash");
            folderObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
            folderObj.realmSet$needSync(true);
            folderObj.realmSet$isMaybeInTrash(true);
            update(realm, folderObj);

            setFolderSubfoldersIsMaybeInTrashStatus(realm, folderId, true);

            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.setFolderNotesIsMaybeInTrashStatus(realm, folderId, true);
        }
    }

    /**
     * Recursively sets the flag on every descendant and on its notes, and marks each one for
     * upload with a fresh syncDate.
     */
    private void setFolderSubfoldersIsMaybeInTrashStatus(Realm realm, String folderId, boolean isMaybeInTrash) {
        RealmResults<FolderObj> subFolders = getUserFoldersR(realm).equalTo("parentId", folderId).findAll();

        for (FolderObj f : subFolders) {
            f.realmSet$isMaybeInTrash(isMaybeInTrash);
            f.realmSet$needSync(true);
            f.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
            setFolderSubfoldersIsMaybeInTrashStatus(realm, f.realmGet$globalId(), isMaybeInTrash);

            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.setFolderNotesIsMaybeInTrashStatus(realm, f.realmGet$globalId(), isMaybeInTrash);
        }

        update(realm, subFolders);
    }


    @Override
    public void restoreFolderFromTrashI(String folderId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            restoreFolderFromTrash(realm, folderId);
        });

        closeRealmInstance(realm);
    }

    /**
     * The restore target must be read before rootParentId is cleared below, since it is derived
     * from that field.
     */
    private void restoreFolderFromTrash(Realm realm, String folderId) {
        FolderObj folderObj = getR(realm, folderId);
        if (isValid(folderObj)) {

            String folderParentId = getAvailableForRestoreFolderParentId(folderId);

            folderObj.realmSet$parentId(folderParentId);
            folderObj.realmSet$rootParentId(null);
            folderObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
            folderObj.realmSet$needSync(true);
            folderObj.realmSet$isMaybeInTrash(false);
            update(realm, folderObj);

            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.setFolderNotesIsMaybeInTrashStatus(realm, folderId, false);

            setFolderSubfoldersIsMaybeInTrashStatus(realm, folderId, false);
        }
    }

    /**
     * Erases one trashed folder: it moves under ERASED_FROM_TRASH, marked for upload, while its
     * notes and all its subfolders are deleted locally right away.
     */
    @Override
    public void eraseFolderFromTrashI(String folderId) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            FolderObj folderObj = getR(realm, folderId);
            if (isValid(folderObj)) {
                folderObj.realmSet$parentId("ERASED_FROM_TRASH");
                folderObj.realmSet$dateUpdated(DateTime.getCurrentTimeInSeconds());
                folderObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                folderObj.realmSet$rootParentId(null);
                folderObj.realmSet$needSync(true);

                update(realm, folderObj);

                NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
                noteObjDao.deleteFolderNotesAndAllDataFromDevice(realm, folderId);

                eraseSubfolders(realm, folderId);
            }
        });

        closeRealmInstance(realm);
    }

    /**
     * Builds a title list while walking up, inserting each title at the front, so the topmost
     * title found comes first and the starting folder's own title comes last. The walk stops at
     * the first id with no folder for the current account.
     */
    private List<String> fillFolderParents(Realm realm, String folderId, List<String> folderParentGlobalIds) {

        FolderObj parentObj = getR(realm, folderId);
        if (isValid(parentObj)) {
            if (!parentObj.realmGet$parentId().equalsIgnoreCase("root") || !parentObj.realmGet$parentId().equalsIgnoreCase("trash")) {
                folderParentGlobalIds.add(0, parentObj.getTitle());
                folderParentGlobalIds = fillFolderParents(
                        realm,
                        parentObj.realmGet$parentId(),
                        folderParentGlobalIds);
            }
        }
        return folderParentGlobalIds;
    }

    /**
     * Counts the account's folders, leaving out the trash folder, its parent marker, erased
     * folders and direct children of those.
     */
    @Override
    public long getAvailableFoldersCount() {
        long count = 0;
        Realm realm = getRealmInstance();
        RealmQuery<FolderObj> folderObjRealmQuery = getUserFoldersR(realm)
                .notEqualTo("globalId", "trash")
                .notEqualTo("parentId", "trash")
                .notEqualTo("globalId", "JESUS_CHRIST")
                .notEqualTo("parentId", "JESUS_CHRIST")
                .notEqualTo("globalId", "ERASED_FROM_TRASH")
                .notEqualTo("parentId", "ERASED_FROM_TRASH");


        count = folderObjRealmQuery.count();

        closeRealmInstance(realm);

        return count;
    }

    /**
     * Stores server folders by primary key, overwriting local copies with the same id. An empty
     * list skips the transaction.
     */
    @Override
    public void updateFoldersDownloadedFromServerI(List<FolderObj> downloadedFolders) {
        Realm realm =  getRealmInstance();

        if (downloadedFolders.size() > 0) {

            DBInjector.exec(realm, () -> update(realm, downloadedFolders));
        }

        closeRealmInstance(realm);
    }

    /**
     * Removes folders the server reports as deleted, with all local notes and subfolders, in one
     * transaction.
     */
    @Override
    public void deleteRemovedItemsDownloadedFromServerI(List<String> removedFoldersIds) {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            deleteFoldersAndAllDataOnDevice(realm, removedFoldersIds);
        });

        closeRealmInstance(realm);
    }

    @Override
    public void updateFoldersFromMigrationI(List<FolderObj> folders) {
        Realm realm = getRealmInstance();

        if (folders.size() > 0) {

            DBInjector.exec(realm, () -> update(realm, folders));
        }

        closeRealmInstance(realm);
    }

    /**
     * Creates or refreshes My Notes and Trash in one transaction. Any failure is logged to
     * Crashlytics and not rethrown.
     */
    @Override
    public void createImportantForWorkFoldersI() {
        try {
            Realm realm = getRealmInstance();
            DBInjector.exec(realm, () -> {
                createMyNotesFolder(realm);
                createTrashFolder(realm);

            });

            closeRealmInstance(realm);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears needSync on every folder in the store, whatever account it belongs to, since it
     * starts from getAllFoldersR.
     */
    @Override
    public void disableNeedSyncForAllFoldersI() {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            RealmResults<FolderObj> folderObjs = getAllFoldersR(realm).findAll();

            for (FolderObj obj : folderObjs) {
                obj.realmSet$needSync(false);
            }

            update(realm, folderObjs);
        });

        closeRealmInstance(realm);
    }

    @Override
    public void updateFolderFromMigrationSyncLogI(FolderObj folder) {
        if (folder != null) {
            final Realm realm = getRealmInstance();
            DBInjector.exec(realm, () -> update(realm, folder));
            closeRealmInstance(realm);
        }
    }

    /**
     * Moves folders made under the offline account name to the signed-in account name so they show
     * up in its queries. Nothing happens when the two names are equal.
     */
    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        String oldName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String newName = NimbusSDK.getAccountManager().getUniqueUserName();
        if (!oldName.equals(newName)) {
            RealmResults<FolderObj> folderObjs = getAllFoldersR(realm)
                    .equalTo("uniqueUserName", oldName)
                    .findAll();
            if (folderObjs.size() > 0) {
                DBInjector.exec(realm, () -> {
                    for (FolderObj folderObj : folderObjs) {
                        folderObj.realmSet$uniqueUserName(newName);
                    }
                    update(realm, folderObjs);
                });
            }
        }
        closeRealmInstance(realm);
    }

    @Override
    public void createFolderFromFoldersI(FolderObj folderObj) {
        Realm realm = getRealmInstance();

        if (folderObj != null) {
            DBInjector.exec(realm, () -> {
                update(realm, folderObj);
            });
        }

        closeRealmInstance(realm);
    }

    /**
     * Recomputes every folder's trash flag from its actual parent chain through
     * checkIfFolderInTrash.
     */
    @Override
    public void invalidateUserAllFoldersIsMaybeInTrashStatusI() {
        Realm realm = getRealmInstance();

        DBInjector.exec(realm, () -> {
            RealmResults<FolderObj> folderObjs = getUserFoldersR(realm).findAll();

            if (folderObjs.size() > 0) {
                for (FolderObj folderObj : folderObjs) {
                    folderObj.realmSet$isMaybeInTrash(checkIfFolderInTrash(folderObj.realmGet$globalId()));
                }

                update(realm, folderObjs);
            }
        });
    }

    /**
     * Unlike most queries here, this one is not filtered by user name. It returns all direct
     * children of the parent in folder sort order.
     */
    private RealmResults<FolderObj> getSubfoldersR(Realm realm, String parentId) {
        SortTypeUtil.Item sort = SortTypeUtil.getFoldersSortType();
        return getAllFoldersR(realm)
                .equalTo("parentId", parentId)
                .findAllSorted(sort.getFieldNames(), sort.getSortOrders());
    }

    /**
     * Renames the folder, bumps dateUpdated and syncDate, and marks it for upload. An unknown id
     * changes nothing.
     */
    @Override
    public void renameFolderFromFoldersI(String folderId, String newFolderName) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {

            FolderObj dbFolder = getR(realm, folderId);

            if (isValid(dbFolder)) {
                dbFolder.setTitle(newFolderName);
                dbFolder.realmSet$dateUpdated(DateTime.getCurrentTimeInSeconds());
                dbFolder.realmSet$needSync(true);
                dbFolder.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, dbFolder);
            }
        });
        closeRealmInstance(realm);
    }

    /**
     * Builds a short path label: a single title stays as it is. Two titles give "X / Z /", and
     * more give "X / ... / Z /", where X is the topmost title and Z the item's own. An unknown id
     * gives "Trash".
     */
    @Override
    public String getFolderPathInTrash(String itemId) {
        String folderPath;

        Realm realm = getRealmInstance();
        FolderObj folderObj = getR(realm, itemId);

        if (isValid(folderObj)) {
            List<String> folderParentGlobalIds = new ArrayList<>();
            fillFolderParents(realm, itemId, folderParentGlobalIds);

            StringBuilder folderPathBuilder = new StringBuilder(folderParentGlobalIds.get(0));

            if (folderParentGlobalIds.size() > 1) {
                if (folderParentGlobalIds.size() == 2) {
                    folderPathBuilder.append(" / " + folderParentGlobalIds.get(folderParentGlobalIds.size() - 1) + " /");
                } else if (folderParentGlobalIds.size() > 2) {
                    folderPathBuilder.append(" / ... / " + folderParentGlobalIds.get(folderParentGlobalIds.size() - 1) + " /");
                }
            }

            folderPath = folderPathBuilder.toString();
        } else {

            folderPath = "Trash";
        }

        closeRealmInstance(realm);

        return folderPath;
    }

    /**
     * True only when a managed, valid folder with this id exists for the current account.
     */
    @Override
    public boolean checkIfFolderExist(String folderId) {
        Realm realm = getRealmInstance();

        FolderObj folderObj = getR(realm, folderId);
        boolean exist = isValid(folderObj);

        closeRealmInstance(realm);

        return exist;
    }


}
