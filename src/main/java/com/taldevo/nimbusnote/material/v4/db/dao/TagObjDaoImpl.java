/*
 * Stores and queries tags in Realm, and most queries are scoped through getUserTagsR to the user
 * name that NimbusSDK's account manager reports. Readers either copy results out or build plain
 * lists before closing their realm; the R-suffixed ones instead hand live queries or results to
 * the caller's realm. The I-suffixed writers run inside DBInjector.exec and, where notes are
 * affected, call the NoteObjDao from DaoProvider in the same block. Sync state lives in three
 * fields: needSync marks pending upload, oldTitle holds a pending rename, and parentId null,
 * "trash" or "ERASED_FROM_TRASH" marks an active, trashed or erased tag. The upload getters read
 * these flags and the callAfterUpload methods reset them.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import ablack13.blackhole_core.bus.Bus;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.DBInjector;
import com.taldevo.nimbusnote.material.v4.db.events.TagObjTableChangedEvent;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortTypeUtil;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.request.NotesUpdateRequest;

import io.reactivex.Observable;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

class TagObjDaoImpl implements TagObjDao {

    /**
     * Builds an unmanaged TagObj without writing it; callers pass it to update inside a
     * transaction. dateUpdated is set equal to dateAdded, needSync is true so the upload getters
     * pick it up, and a null parentId places it among active tags.
     */
    @Override
    public TagObj create(String title) {
        TagObj tagObj = new TagObj();
        tagObj.setTitle(title);
        tagObj.realmSet$oldTitle(null);
        tagObj.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds());
        tagObj.realmSet$dateUpdated(tagObj.realmGet$dateAdded());
        tagObj.realmSet$needSync(true);
        tagObj.realmSet$parentId(null);
        tagObj.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        return tagObj;
    }

    /**
     * Returns the App-wide realm rather than opening a new one; methods that use it pair it with
     * closeRealmInstance instead of calling close().
     */
    private Realm getRealmInstance() {
        return App.realm();
    }

    /**
     * The body is empty, so realms taken from getRealmInstance are not closed here.
     */
    private void closeRealmInstance(Realm realm) {
    }

    /**
     * A null title is matched as the empty string, case-sensitively and only among the current
     * user's tags. The hit is copied out before close() because a managed object cannot be used
     * after its realm closes, and a miss returns null.
     */
    @Override
    public TagObj get(String title) {
        title = title != null ? title : "";
        Realm realm = Realm.getDefaultInstance();
        TagObj tagObj = getUserTagsR(realm).equalTo("title", title, Case.SENSITIVE).findFirst();
        tagObj = copyFromDb(realm, tagObj);
        realm.close();
        return tagObj;
    }

    /**
     * Same lookup as get, but returns the live managed object so callers can change or delete it
     * inside a transaction on the same realm.
     */
    private TagObj getR(Realm realm, String title) {
        title = title != null ? title : "";
        return getUserTagsR(realm).equalTo("title", title, Case.SENSITIVE).findFirst();
    }

    /**
     * A managed object turns invalid once it is deleted or its realm closes; null also counts as
     * invalid.
     */
    private static boolean isValid(TagObj tagObj) {
        return tagObj != null && tagObj.isValid();
    }

    private static boolean isValid(RealmResults<TagObj> tagObjs) {
        return tagObjs != null && tagObjs.isValid();
    }

    /**
     * Returns null rather than an empty list when the results are null or invalid.
     */
    private List<TagObj> copyFromDB(Realm realm, RealmResults<TagObj> tagObjs) {
        return isValid(tagObjs) ? realm.copyFromRealm(tagObjs) : null;
    }

    private TagObj copyFromDb(Realm realm, TagObj tagObj) {
        return isValid(tagObj) ? realm.copyFromRealm(tagObj) : null;
    }

    /**
     * copyToRealmOrUpdate needs an open write transaction, which is why every caller wraps it in
     * DBInjector.exec.
     */
    private void update(Realm realm, TagObj tagObj) {
        realm.copyToRealmOrUpdate(tagObj);
    }

    private void update(Realm realm, List<TagObj> tagObjs) {
        realm.copyToRealmOrUpdate(tagObjs);
    }

    /**
     * Counts the tags stored on the note itself rather than TagObj rows; an unknown id gives 0.
     */
    @Override
    public int getNoteTagsCount(String noteGlobalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj note = noteObjDao.get(noteGlobalId);
        int size = note != null ? note.getTagsList().size() : 0;
        return size;
    }

    private RealmQuery<TagObj> getAllTagsR(Realm realm) {
        return realm.where(TagObj.class);
    }

    /**
     * Reads the user name again on every call, so after an account switch the next query is
     * already scoped to the new user.
     */
    private RealmQuery<TagObj> getUserTagsR(Realm realm) {
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllTagsR(realm).equalTo("uniqueUserName", uniqueUserName);
    }

    /**
     * Excludes trashed and erased tags.
     */
    @Override
    public List<TagObj> getAllTagsList() {
        Realm realm = Realm.getDefaultInstance();
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        RealmResults<TagObj> realmList = getUserTagsR(realm)
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
        // Each entry is a fresh unmanaged TagObj that carries only the title, so its other fields
        // keep their defaults and the list stays usable after the realm closes.
        List<TagObj> unmodifiableList = new ArrayList<>();
        for (TagObj tagObj : realmList) {
            TagObj unmodifiableObj = new TagObj();
            unmodifiableObj.setTitle(tagObj.getTitle());
            unmodifiableList.add(unmodifiableObj);
        }
        realm.close();
        return unmodifiableList;
    }

    @Override
    public List<String> getAllUserTags() {
        Realm realm = Realm.getDefaultInstance();
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        // blockingGet runs the stream to completion on this thread, so every title is read before
        // realm.close() below.
        List<String> tagsList = Observable.fromIterable(getUserTagsR(realm).isNull("parentId")
                .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders()))
                .map(obj -> obj.getTitle())
                .toList()
                .blockingGet();
        realm.close();
        return tagsList;
    }

    /**
     * The returned results are live and tied to the caller's realm, which must stay open while
     * they are used.
     */
    @Override
    public RealmResults<TagObj> getAllUserTagsR(Realm realm) {
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        RealmResults<TagObj> rResults = getUserTagsR(realm).isNull("parentId")
                .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
        return rResults;
    }

    /**
     * Selects active, already-synced tags whose title is in none of escapeList.
     */
    @Override
    public RealmQuery<TagObj> getTagsEscapeListR(Realm realm, List<String> escapeList) {
        RealmQuery<TagObj> tagObjRealmQuery = getUserTagsR(realm).isNull("parentId")
                .equalTo("needSync", false);
        // Realm joins the conditions in the group with AND, so an escapeList of [a, b] yields
        // title != a AND title != b.
        tagObjRealmQuery.beginGroup();
        for (String tag : escapeList) {
            tagObjRealmQuery.notEqualTo("title", tag);
        }
        tagObjRealmQuery.endGroup();
        return tagObjRealmQuery;
    }

    /**
     * Delegates to NoteObjDao, which counts the notes carrying this title.
     */
    @Override
    public long getTagSize(String title) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        return noteObjDao.getTagNotesCount(title);
    }

    @Override
    public List<TagObj> getSelectedTags(String noteGlobalId) {
        Realm realm = Realm.getDefaultInstance();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(noteGlobalId);
        String[] tagsSelected = noteObj.getTagsArray();
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        List<TagObj> objects;
        // An empty tag array skips the in() query and returns an empty list. A title stored on the
        // note with no matching TagObj row is simply absent from the result.
        if (tagsSelected.length > 0) {
            RealmResults<TagObj> realmList = getUserTagsR(realm)
                    .in("title", tagsSelected)
                    .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
            objects = copyFromDB(realm, realmList);
        } else {
            objects = new ArrayList<>();
        }
        realm.close();
        return objects;
    }

    @Override
    public List<TagObj> getUnselectedTags(String noteGlobalId) {
        Realm realm = Realm.getDefaultInstance();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(noteGlobalId);
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        // Active and trashed tags are both eligible here, since parentId is not filtered.
        RealmQuery<TagObj> query = getUserTagsR(realm);
        query.beginGroup();
        // One != condition per tag on the note, ANDed together, which leaves the user tags the
        // note lacks.
        for (String tag : noteObj.getTagsList()) {
            query.notEqualTo("title", tag);
        }
        query.endGroup();
        RealmResults<TagObj> realmList = query.findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
        List<TagObj> objects = copyFromDB(realm, realmList);

        realm.close();
        return objects;
    }

    @Override
    public List<TagObj> getSelectedTagsBySearchQuery(String noteGlobalId, String searchQuery) {
        Realm realm = Realm.getDefaultInstance();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(noteGlobalId);
        String[] tagsSelected = noteObj.getTagsArray();
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        List<TagObj> objects;
        // Restricts the selected tags further to those whose titleInsensitive contains the
        // lowercased query.
        if (tagsSelected.length > 0) {
            RealmResults<TagObj> realmList = getUserTagsR(realm).in("title", tagsSelected)
                    .contains("titleInsensitive", searchQuery.toLowerCase())
                    .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
            objects = copyFromDB(realm, realmList);
        } else {
            objects = new ArrayList<>();
        }
        realm.close();
        return objects;
    }

    @Override
    public List<TagObj> getUnselectedTagsBySearchQuery(String noteGlobalId, String searchQuery) {
        Realm realm = Realm.getDefaultInstance();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(noteGlobalId);
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        RealmQuery<TagObj> query = getUserTagsR(realm);
        query.beginGroup();
        for (String tag : noteObj.getTagsList()) {
            query.notEqualTo("title", tag);
        }
        // The search condition sits inside the same group, so it is ANDed with the != conditions.
        query.contains("titleInsensitive", searchQuery.toLowerCase());
        query.endGroup();
        RealmResults<TagObj> realmList = query.findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
        List<TagObj> objects = copyFromDB(realm, realmList);
        realm.close();
        return objects;
    }

    /**
     * Active tags whose titleInsensitive contains the lowercased query; searchTags delegates here.
     */
    @Override
    public List<TagObj> getQueryTags(String searchQuery) {
        Realm realm = Realm.getDefaultInstance();
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        RealmResults<TagObj> realmList = getUserTagsR(realm).contains("titleInsensitive", searchQuery.toLowerCase())
                .isNull("parentId")
                .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
        List<TagObj> objects = copyFromDB(realm, realmList);
        realm.close();
        return objects;
    }

    /**
     * Same filter and order as getAllUserTagsR, but the results are copied out of the realm.
     */
    @Override
    public List<TagObj> getRefineTagsSearchList() {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
        RealmResults<TagObj> realmList = getUserTagsR(realm).isNull("parentId")
                .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
        List<TagObj> objects = copyFromDB(realm, realmList);
        closeRealmInstance(realm);
        return objects;
    }

    /**
     * True when any user tag still awaits upload, whatever its parentId.
     */
    @Override
    public boolean isAvailableTagsForUpload() {
        boolean result;
        Realm realm = getRealmInstance();
        result = getUserTagsR(realm).equalTo("needSync", true).count() > 0;
        closeRealmInstance(realm);
        return result;
    }

    /**
     * True when an unsynced rename has this title as its former name.
     */
    @Override
    public boolean checkIfTagRenamed(String title) {
        Realm realm = getRealmInstance();
        boolean check = getUserTagsR(realm).equalTo("oldTitle", title).equalTo("needSync", true).count() > 0;
        closeRealmInstance(realm);
        return check;
    }

    /**
     * Deletes the user's already-synced tags. When insideTransaction is true the deletion runs
     * through DBInjector.execWBT on the realm that helper supplies; otherwise it runs on the App
     * realm through DBInjector.exec.
     */
    @Override
    public void eraseNoNeedSyncTagsI(boolean insideTransaction) {
        if (insideTransaction) {
            DBInjector.execWBT(TagObj.class, realm -> {
                getUserTagsR(realm).equalTo("needSync", false).findAll().deleteAllFromRealm();
            });
        } else {
            Realm realm = getRealmInstance();
            DBInjector.exec(realm, () -> {
                getUserTagsR(realm).equalTo("needSync", false).findAll().deleteAllFromRealm();
            });
        }
    }

    /**
     * Titles of tags erased from trash that still await upload to the server.
     */
    @Override
    public List<String> getErasedTagsForUploadOnServer() {
        Realm realm = getRealmInstance();
        List<String> tagsList = Observable.fromIterable(getUserTagsR(realm).equalTo("needSync", true).equalTo("parentId", "ERASED_FROM_TRASH")
                .findAll())
                .map(obj -> obj.getTitle())
                .toList()
                .blockingGet();
        closeRealmInstance(realm);
        return tagsList;
    }

    /**
     * Deletes every user tag with a non-null parentId, so trashed tags go as well as erased ones;
     * the transaction is skipped when there are none.
     */
    @Override
    public void callAfterUploadErasedTagsOnServerI() {
        Realm realm = getRealmInstance();
        RealmResults<TagObj> realmResults = getUserTagsR(realm).isNotNull("parentId").findAll();
        if (isValid(realmResults) && realmResults.size() > 0) {
            DBInjector.exec(realm, () -> {
                realmResults.deleteAllFromRealm();
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public List<String> getNotesIdsWithTag(String title) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        List<String> notesIdsWithTag = noteObjDao.getNotesIdsWithTag(title);
        return notesIdsWithTag;
    }

    /**
     * Each title goes through deleteTagAndAllDataFromDevice on the caller's realm, so the caller
     * owns the transaction.
     */
    @Override
    public void deleteTagsAndAllDataFromDevice(Realm realm, List<String> erasedTagsList) {
        if (erasedTagsList.size() > 0) {
            for (String tagTitle : erasedTagsList) {
                deleteTagAndAllDataFromDevice(realm, tagTitle);
            }
        }
    }

    @Override
    public List<String> deleteTagAndAllDataFromDevice(Realm realm, String title) {
        // Note ids are collected before the tag is stripped from the notes, because afterwards no
        // note would match.
        List<String> notesIdsWithTag = getNotesIdsWithTag(title);
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        noteObjDao.deleteTagInNotes(realm, title);
        TagObj tagObj = getUserTagsR(realm).equalTo("title", title).findFirst();
        tagObj.deleteFromRealm();
        return notesIdsWithTag;
    }

    @Override
    public List<NotesUpdateRequest.Body.RenameTag> getRenamedTagsForUploadOnServer() {
        Realm realm = getRealmInstance();
                // Builds one RenameTag(old, new) per pending rename; for example, a tag renamed
                // from "a" to "b" yields RenameTag("a", "b").
                List<NotesUpdateRequest.Body.RenameTag> list = Observable.fromIterable(getUserTagsR(realm)
                        .isNotNull("oldTitle")
                        .equalTo("needSync", true)
                        .findAll())
                        .map(obj -> new NotesUpdateRequest.Body.RenameTag(obj.realmGet$oldTitle(), obj.getTitle()))
                        .toList()
                        .blockingGet();
        closeRealmInstance(realm);
        return list;
    }

    @Override
    public List<String> getUpdatedTagsForUploadOnServer() {
        Realm realm = getRealmInstance();
        List<String> updatedTagsList;
        // If any active tag needs sync, the titles of all active tags are returned in the user's
        // sort order, not only the changed ones; otherwise the list is empty.
        boolean isAvailableTagsForUpload = getUserTagsR(realm)
                .isNull("parentId")
                .equalTo("needSync", true)
                .count() > 0;
        if (isAvailableTagsForUpload) {
            SortTypeUtil.Item tagsSortType = SortTypeUtil.getTagsSortType();
            RealmResults<TagObj> realmResults = getUserTagsR(realm)
                    .isNull("parentId")
                    .findAllSorted(tagsSortType.getFieldNames(), tagsSortType.getSortOrders());
            updatedTagsList = new ArrayList<>();
            for (TagObj tagObj : realmResults) {
                updatedTagsList.add(tagObj.getTitle());
            }
        } else {
            updatedTagsList = new ArrayList<>();
        }
        closeRealmInstance(realm);
        return updatedTagsList;
    }

    @Override
    public void callAfterUploadStoreTagsI() {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Clears needSync only on active tags, so trashed and erased tags keep it.
            RealmResults<TagObj> realmResults = getUserTagsR(realm).isNull("parentId").equalTo("needSync", true).findAll();
            for (TagObj tagObj : realmResults) {
                tagObj.realmSet$needSync(false);
            }
            update(realm, realmResults);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void callAfterUploadRenamedTagsI() {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Clears oldTitle on every user tag that has one, ending pending renames whatever
            // their needSync value.
            RealmResults<TagObj> realmResults = getUserTagsR(realm).isNotNull("oldTitle").findAll();
            for (TagObj tagObj : realmResults) {
                tagObj.realmSet$oldTitle(null);
            }
            update(realm, realmResults);
        });
        closeRealmInstance(realm);
    }

    @Override
    public boolean checkIfTagExist(String title) {
        Realm realm = getRealmInstance();
        // Case-sensitive check in which a null title is looked up as the empty string.
        TagObj oldTagObj = getR(realm, title);
        boolean is = isValid(oldTagObj);
        closeRealmInstance(realm);
        return is;
    }

    @Override
    public void updateTagsDownloadedFromServerI(List<TagObj> tagObjList) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Upserts the server tags as given and posts TagObjTableChangedEvent from inside the
            // transaction block.
            update(realm, tagObjList);
            Bus.post(new TagObjTableChangedEvent());
        });
        closeRealmInstance(realm);
    }

    @Override
    public void updateTagsFromMigrationI(List<TagObj> tagObjList) {
        Realm realm = getRealmInstance();
        // An empty list skips the transaction.
        if (tagObjList.size() > 0) {
            DBInjector.exec(realm, () -> {
                update(realm, tagObjList);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateTagFromMigrationSyncLogI(TagObj tagObj) {
        Realm realm = getRealmInstance();
        if (tagObj != null) {
            DBInjector.exec(realm, () -> {
                update(realm, tagObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        String threadedOfflineUniqueUserName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String threadedUniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        // When the offline and signed-in names are equal there is nothing to move.
        if (!threadedOfflineUniqueUserName.equals(threadedUniqueUserName)) {
            // Uses getAllTagsR because getUserTagsR would filter by the signed-in name, not the
            // offline one.
            RealmResults<TagObj> tagObjsList = getAllTagsR(realm).equalTo("uniqueUserName", threadedOfflineUniqueUserName).findAll();
            if (tagObjsList.size() > 0) {
                DBInjector.exec(realm, () -> {
                    for (TagObj tagObj : tagObjsList) {
                        tagObj.realmSet$uniqueUserName(threadedUniqueUserName);
                    }
                    update(realm, tagObjsList);
                });
            }
        }
        closeRealmInstance(realm);
    }

    @Override
    public void createTagFromTagsI(String tagTitle) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Writes only when no same-titled user tag exists, so repeated calls add nothing.
            TagObj oldTagObj = getR(realm, tagTitle);
            // if old tag not exist
            if (!isValid(oldTagObj)) {
                TagObj tagObj = create(tagTitle);
                update(realm, tagObj);
            }
        });
        closeRealmInstance(realm);
    }

    @Override
    public void replaceTagFromTagsI(String originalTag, String replacementTag) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            TagObj originalTagObj = getR(realm, originalTag);
            if (isValid(originalTagObj)) {
                // The replacement row records originalTag in oldTitle so
                // getRenamedTagsForUploadOnServer reports the rename, and the old row is deleted
                // afterwards. The notes are updated even when no original row exists.
                TagObj tagObj = create(replacementTag);
                tagObj.realmSet$oldTitle(originalTag);
                update(realm, tagObj);
                originalTagObj.deleteFromRealm();
            }
            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
            noteObjDao.replaceTagInNotes(realm, originalTag, replacementTag);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void moveTagToTrashI(String title) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, title);
        if (isValid(tagObj)) {
            DBInjector.exec(realm, () -> {
                // Only parentId changes; needSync and dateUpdated keep their values.
                tagObj.realmSet$parentId("trash");
                update(realm, tagObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void eraseTagFromTrashFromTagsI(String title) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, title);
        if (isValid(tagObj)) {
            DBInjector.exec(realm, () -> {
                // Marks the tag erased and pending so getErasedTagsForUploadOnServer reports it,
                // and strips it from notes in the same transaction. The row itself stays until
                // callAfterUploadErasedTagsOnServerI removes it.
                tagObj.realmSet$parentId("ERASED_FROM_TRASH");
                tagObj.realmSet$needSync(true);
                tagObj.realmSet$dateUpdated(DateTime.getCurrentTimeInSeconds());
                update(realm, tagObj);

                NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
                noteObjDao.deleteTagInNotes(realm, title);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void restoreTagFromTrashFromTagsI(String title) {
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, title);
        if (isValid(tagObj)) {
            DBInjector.exec(realm, () -> {
                // A null parentId puts the tag back into the active-tag queries.
                tagObj.realmSet$parentId(null);
                update(realm, tagObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void createTagFromChangeTagsI(String tagTitle) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Writes only when no same-titled user tag exists.
            TagObj oldTagObj = getR(realm, tagTitle);
            // if old tag not exist
            if (!isValid(oldTagObj)) {
                TagObj tagObj = create(tagTitle);
                update(realm, tagObj);
            }
        });
        closeRealmInstance(realm);
    }

    @Override
    public void createTagFromCreateTempNoteI(String tagTitle) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            // Writes the new tag without checking for an existing title.
            TagObj tagObj = create(tagTitle);
            update(realm, tagObj);
        });
        closeRealmInstance(realm);
    }

    @Override
    public boolean checkIfTagInTrash(String tagTitle) {
        boolean isInTrash;
        Realm realm = getRealmInstance();
        TagObj tagObj = getR(realm, tagTitle);
        // A missing tag counts as in trash, so the result is true for null, invalid, "trash" or
        // "ERASED_FROM_TRASH".
        isInTrash =  tagObj == null
                || !tagObj.isValid()
                || "trash".equals(tagObj.realmGet$parentId())
                || "ERASED_FROM_TRASH".equals(tagObj.realmGet$parentId());
        return isInTrash;
    }

    @Override
    public List<TagObj> searchTags(String newText) {
        return this.getQueryTags(newText);
    }
}
